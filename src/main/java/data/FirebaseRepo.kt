package data

/**
 * The app's Realtime Database wrapper as GcHelper names it (one object: app.daily.FirebaseDatabase).
 */
typealias FirebaseRepo = app.daily.FirebaseDatabase
