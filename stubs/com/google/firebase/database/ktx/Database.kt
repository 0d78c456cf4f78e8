// Stand-in for the firebase-database-ktx extension (Firebase Realtime Database, not served here).
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

/** The default database instance. */
val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()
