// Stands for com.google.firebase.auth.FirebaseAuthUserCollisionException under the obfuscated name
// FirebaseRegisterListener checks.
package r7

typealias i_2 = com.google.firebase.auth.FirebaseAuthUserCollisionException
