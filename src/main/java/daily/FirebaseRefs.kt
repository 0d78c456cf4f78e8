package daily

/**
 * The app's Realtime Database wrapper as the challenge search names it (one object: app.daily.FirebaseDatabase).
 */
typealias FirebaseRefs = app.daily.FirebaseDatabase
