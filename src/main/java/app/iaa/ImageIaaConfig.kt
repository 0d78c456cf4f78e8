/*
 * Holds the settings for one image dialog and writes them into the given SharedPreferences, using
 * string resources as keys. ImageIaa passes the color strings to Color.parseColor. An
 * acceptButtonTextSize of 0 keeps the layout's size. minDisplayDuration is the countdown length in
 * milliseconds, and -1 means no countdown.
 */
package app.iaa

import android.content.Context
import android.content.SharedPreferences
import app.settings.IaaSettingsReader
import com.free.klondike.classic.solitaire.easy.card.game.R

internal class ImageIaaConfig(
    val imageUrl: String?,
    val acceptButtonText: String?,
    val acceptButtonTextColor: String,
    val acceptButtonBgColor: String,
    val cancelButtonTextColor: String,
    val cancelButtonBgColor: String,
    val marketUrl: String,
    val acceptButtonTextStyle: String?,
    val acceptButtonTextSize: Int,
    val minDisplayDuration: Int,
    val autoRedirect: Boolean,
    val actionLogParameters: IaaSettingsReader
) : IaaDialogBase.PreferencesSaver {

    /**
     * Commits two separate edits: first the display and behavior fields, then the four logging
     * fields. Each is written with apply(), so the values are visible in memory at once and reach
     * disk later. The two batches are not one atomic write. A null passed to putString removes
     * that key instead of storing a value.
     */
    override fun save(context: Context, sharedPreferences: SharedPreferences) {
        with(sharedPreferences) {
            edit().apply {
                putString(context.getString(R.string.pref_key_imageUrl), imageUrl)
                putString(context.getString(R.string.pref_key_acceptBtnText), acceptButtonText)
                putString(context.getString(R.string.pref_key_acceptBtnBgColor), acceptButtonBgColor)
                putString(context.getString(R.string.pref_key_acceptBtnTextColor), acceptButtonTextColor)
                putString(context.getString(R.string.pref_key_cancelBtnTextColor), cancelButtonTextColor)
                putString(context.getString(R.string.pref_key_cancelBtnBgColor), cancelButtonBgColor)
                putString(context.getString(R.string.pref_key_marketUrl), marketUrl)
                putString(context.getString(R.string.pref_key_acceptBtnTextStyle), acceptButtonTextStyle)
                putInt(context.getString(R.string.pref_key_acceptBtnTextSize), acceptButtonTextSize)
                putInt(context.getString(R.string.pref_key_iaa_minDisplayDuration), minDisplayDuration)
                putBoolean(context.getString(R.string.pref_key_iaa_autoRedirect), autoRedirect)
            }.apply()
            edit().apply {
                putString(context.getString(R.string.pref_key_iaaName), actionLogParameters.iaaName)
                putString(context.getString(R.string.pref_key_appFrom), actionLogParameters.appFrom)
                putString(context.getString(R.string.pref_key_appTo), actionLogParameters.appTo)
                putString(context.getString(R.string.pref_key_variantName), actionLogParameters.variantName)
            }.apply()
        }
    }
}
