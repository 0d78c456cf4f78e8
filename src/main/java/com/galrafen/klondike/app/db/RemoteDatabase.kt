package com.galrafen.klondike.app.db

/**
 * The app's Realtime Database wrapper as ChallengeDistributionFetch names it (one object:
 * app.daily.FirebaseDatabase).
 */
typealias RemoteDatabase = app.daily.FirebaseDatabase
