/*
 * Wraps SharedPreferences access for several named files: user information, game-center data,
 * install referrer values, hash data and remote configs. Every read or write opens the file by
 * name through the stored Context, so separate instances share the same state. Typed get and put
 * helpers underlie the named setters and properties. putString treats null as removal, which the
 * credential checks rely on. The aliases at the end expose the same values under other names, and
 * two carry JvmName to avoid clashing with property getters.
 */
package app.network

import android.content.Context
import app.game.HomeData
import app.game.ProfileUpdate
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class FenneTiaPrefs(private val context: Context) {

    /**
     * Stores the source string and the index range that computeHash later cuts from it.
     */
    fun saveHashInfo(bean: HomeData.ValidationCheck) {
        putString("HashRelated", "HashString", bean.hash)
        putInt("HashRelated", "HashStartIndex", bean.begin_idx)
        putInt("HashRelated", "HashEndIndex", bean.end_idx)
    }

    fun saveUserInfo(result: ProfileUpdate) {
        val fortunBoxPrefs = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
        val editor = fortunBoxPrefs.edit()
        editor.putString("Nickname", result.nickname)
        editor.putString("Avatar", result.avatar_picture)
        editor.apply()
    }

    fun setAccumulatePrice(value: Float) {
        putFloat("GameCenterRelated", "AccumulatePrice", value)
    }

    fun setCampaignName(value: String) {
        putString("FenneTia_InstallReferrer", "CampaignName", value)
    }

    fun setGameCenterToken(value: String) {
        putString("GameCenterRelated", "Token", value)
    }

    fun setHasTransferGameData(value: Boolean) {
        putBoolean("FenneTia_UserInformation", "HasTransferGameData", value)
    }

    fun setMediumName(value: String) {
        putString("FenneTia_InstallReferrer", "MediumName", value)
    }

    /**
     * Passing null removes the key through putString, which makes hasCredentials report false.
     */
    fun setPassword(value: String?) {
        putString("FenneTia_UserInformation", "Password", value)
    }

    fun setUsername(value: String?) {
        putString("FenneTia_UserInformation", "Username", value)
    }

    fun getBoolean(fileKey: String, key: String, defaultValue: Boolean): Boolean {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        return prefs.getBoolean(key, defaultValue)
    }

    fun getFloat(fileKey: String, key: String, defaultValue: Float): Float {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        return prefs.getFloat(key, defaultValue)
    }


    fun getInt(fileKey: String, key: String, defaultValue: Int): Int {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        return prefs.getInt(key, defaultValue)
    }


    fun getStringOrNull(fileKey: String, key: String): String? {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        return prefs.getString(key, null)
    }

    fun getStringOrDefault(fileKey: String, key: String, defaultValue: String?): String? {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        return prefs.getString(key, defaultValue)
    }

    /**
     * Throws NullPointerException only when the key is absent and defaultValue is null. Callers
     * here pass an empty string, so a missing key yields an empty string.
     */
    fun getStringOrThrow(fileKey: String, key: String, defaultValue: String?): String {
        return getStringOrDefault(fileKey, key, defaultValue)!!
    }

    fun putBoolean(fileKey: String, key: String, value: Boolean) {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun putFloat(fileKey: String, key: String, value: Float) {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    fun putInt(fileKey: String, key: String, value: Int) {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun putLong(fileKey: String, key: String, value: Long) {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    /**
     * A null value removes the key instead of storing anything, so getStringOrNull and
     * hasCredentials then see it as absent. apply updates the in-memory values at once and writes
     * to disk asynchronously.
     */
    fun putString(fileKey: String, key: String, value: String?) {
        val prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        val editorPutString = value?.let { editor.putString(key, it) }
        if (editorPutString == null) {
            editor.remove(key)
        }
        editor.apply()
    }

    /**
     * Hashes the stored HashString from HashStartIndex inclusive to HashEndIndex exclusive with
     * SHA-256, returning lowercase hex. Example: indices 2 and 5 on a ten-character string hash
     * three characters. With nothing saved, both indices are 0 and an empty string is hashed.
     * Indices outside the string throw StringIndexOutOfBoundsException.
     */
    fun computeHash(): String {
        val startIndex = getInt("HashRelated", "HashStartIndex", 0)
        val endIndex = getInt("HashRelated", "HashEndIndex", 0)
        val hashString = getStringOrThrow("HashRelated", "HashString", "")
        val salt = hashString.substring(startIndex, endIndex)

        var hashtext = ""

        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(salt.toByteArray())
            val digest = md.digest()
            // BigInteger drops leading zero bytes, so %064x pads back to the full 64 hex digits of
            // a 32-byte digest.
            hashtext = String.format("%064x", BigInteger(1, digest))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // Stays empty if SHA-256 is unavailable.
        return hashtext
    }

    /**
     * Checks key presence only, so stored empty strings still count as credentials.
     */
    fun hasCredentials(): Boolean {
        val fortunBoxPrefs =
            context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
        return fortunBoxPrefs.contains("Username") && fortunBoxPrefs.contains("Password")
    }

    val accumulatePrice: Float
        get() = getFloat("GameCenterRelated", "AccumulatePrice", 0f)

    val campaignName: String
        get() = getStringOrThrow("FenneTia_InstallReferrer", "CampaignName", "")


    val gameCenterToken: String
        get() = getStringOrThrow("GameCenterRelated", "Token", "")

    val gemsMultiplier: Float
        get() {
            // Defaults to 1 when absent, and the result is clamped into 0..1, so 1.5 reads as 1
            // and -0.2 reads as 0.
            val value: Float = getFloat("GameCenterRelated", "GemsMultiplier", 1f)

            return if (value < 0f) {
                0f
            } else if (value > 1f) {
                1f
            } else
                value
        }

    val hasTransferredGameData: Boolean
        get() = getBoolean("FenneTia_UserInformation", "HasTransferGameData", false)

    /**
     * Milliseconds since InviteRatingTimestamp. With no timestamp stored, the value equals the
     * full current epoch time.
     */
    val elapsedSinceInviteRating: Long
        get() {
            val now = System.currentTimeMillis()

            val fileFiveStarsDialog = context.getSharedPreferences("FileFiveStarsDialog", Context.MODE_PRIVATE)
            val previous = fileFiveStarsDialog.getLong("InviteRatingTimestamp", 0L)

            return now - previous
        }

    val mediumName: String
        get() = getStringOrThrow("FenneTia_InstallReferrer", "MediumName", "")

    val password: String?
        get() = getStringOrNull("FenneTia_UserInformation", "Password")

    fun getRemoteConfigInt(key: String, defaultValue: Int): Int {
        return getInt("FenneTia_RemoteConfigs", key, defaultValue)
    }

    fun getRemoteString(name: String, defaultValue: String?): String? {
        return getStringOrDefault("FenneTia_RemoteStrings", name, defaultValue)
    }

    val upgradeSuccessCount: Int
        get() = getInt("FenneTia_UserInformation", "ShowUpgradeSuccessTimes", 0)

    val username: String?
        get() = getStringOrNull("FenneTia_UserInformation", "Username")

    val targetPackageName: String?
        get() = getStringOrDefault("GameCenterRelated", "TargetPackageName", null)

    // Names GcHelper and FenneTiaApi call for the members above.
    fun hasAccount(): Boolean = hasCredentials()
    fun getUserId(): String? = username
    /**
     * The password property already compiles to a JVM getPassword() method, so this function needs
     * another JVM name to avoid a signature clash; the same holds for gemsMultiplier below.
     */
    @JvmName("passwordOrNull")
    fun getPassword(): String? = password
    fun getRemoteInt(key: String, defaultValue: Int): Int = getRemoteConfigInt(key, defaultValue)
    fun getTimeSinceInviteRating(): Long = elapsedSinceInviteRating
    @JvmName("clampedGemsMultiplier")
    fun getGemsMultiplier(): Float = gemsMultiplier
    fun getUtmMedium(): String = mediumName
    fun getUtmCampaign(): String = campaignName
    fun getCampaign(): String = campaignName
    fun setCampaign(value: String) = setCampaignName(value)
    fun hasTransferredGameData(): Boolean = hasTransferredGameData
    fun setHasTransferredGameData(value: Boolean) = setHasTransferGameData(value)
    fun setGcToken(value: String) = setGameCenterToken(value)

}
