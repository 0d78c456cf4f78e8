/*
 * Returns the app's signing certificates as Base64 SHA-1 digests joined by colons. If the package
 * or the algorithm cannot be found, it returns an empty string.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureUtil {
    fun getSignatureHash(context: Context): String {
        try {
            val packageInfo: PackageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures

            val result = StringBuilder()
            val digest = MessageDigest.getInstance("SHA1")
            for (signature in signatures.orEmpty()) {
                // digest() resets the MessageDigest, so each signature is hashed on its own rather
                // than chained with the previous ones.
                digest.update(signature.toByteArray())
                // Base64.DEFAULT ends each encoded hash with a newline, which stays in the result
                // before each colon.
                result.append(
                    Base64.encodeToString(digest.digest(), Base64.DEFAULT)
                )
                result.append(":")
            }
            // Removes the trailing colon. With no signatures the builder stays empty and nothing
            // is removed.
            if (result.isNotEmpty()) {
                result.setLength(result.length - 1)
            }
            return result.toString()
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
        return ""
    }
}
