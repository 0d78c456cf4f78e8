/*
 * Turns a JSON config into a PreferencesSaver. parseIaa tries the image form first and falls back
 * to the web-page form, returning null when neither has its required fields. Every key name comes
 * from a string resource. Required strings are read with optString, which yields an empty string
 * for missing keys, so a blank value counts as absent. Optional style and colour keys become null
 * when has reports them missing.
 */
package app.iaa

import android.content.Context
import com.free.klondike.classic.solitaire.easy.card.game.R
import commonlib.IaaSettingType
import org.json.JSONObject
import app.settings.IaaSettingsReader

class IaaParser {

    fun parseIaa(context: Context, jsonObject: JSONObject): IaaDialogBase.PreferencesSaver? {
        // Image IAA takes precedence over the full-page IAA
        parseImageIaaSetting(context, jsonObject)?.let { return it }
        parseFullIaaSetting(context, jsonObject)?.let { return it }
        return null
    }

    /**
     * Needs all seven strings to be non-blank after trimming characters at or below space; e.g. a
     * marketUrl of three spaces trims to empty and rejects the image form.
     */
    private fun parseImageIaaSetting(context: Context, jsonObject: JSONObject): IaaDialogBase.PreferencesSaver? {
        val imageUrl = jsonObject.optString(context.getString(R.string.iaa_image_url))
        val acceptBtnText = jsonObject.optString(context.getString(R.string.iaa_acceptBtnText))
        val acceptBtnTextColor = jsonObject.optString(context.getString(R.string.iaa_acceptBtnTextColor))
        val acceptBtnBgColor = jsonObject.optString(context.getString(R.string.iaa_acceptBtnBgColor))
        val cancelBtnTextColor = jsonObject.optString(context.getString(R.string.iaa_cancelBtnTextColor))
        val cancelBtnBgColor = jsonObject.optString(context.getString(R.string.iaa_cancelBtnBgColor))
        val marketUrl = jsonObject.optString(context.getString(R.string.iaa_marketUrl))
        val isImageIaa = imageUrl.trim { it <= ' ' }.isNotEmpty() &&
            acceptBtnText.trim { it <= ' ' }.isNotEmpty() &&
            acceptBtnTextColor.trim { it <= ' ' }.isNotEmpty() &&
            acceptBtnBgColor.trim { it <= ' ' }.isNotEmpty() &&
            cancelBtnTextColor.trim { it <= ' ' }.isNotEmpty() &&
            cancelBtnBgColor.trim { it <= ' ' }.isNotEmpty() &&
            marketUrl.trim { it <= ' ' }.isNotEmpty()
        return if (isImageIaa) {
            // Text style is null when the key is absent, but a key that is present with an empty
            // value stays an empty string.
            val acceptBtnTextStyleIaaSetting = context.getString(R.string.iaa_acceptBtnTextStyle)
            val acceptBtnTextStyle = when {
                jsonObject.has(acceptBtnTextStyleIaaSetting) -> jsonObject.optString(acceptBtnTextStyleIaaSetting)
                else -> null
            }
            // Missing numeric and flag keys fall back to text size 0, minDisplayDuration -1 and
            // autoRedirect false.
            val acceptBtnTextSize = jsonObject.optInt(context.getString(R.string.iaa_acceptBtnTextSize), 0)
            val minDisplayDuration = jsonObject.optInt(context.getString(R.string.iaa_minDisplayDuration), -1)
            val autoRedirect = jsonObject.optBoolean(context.getString(R.string.iaa_autoRedirect), false)
            // The raw JSON object is also handed to IaaSettingsReader alongside the parsed fields.
            ImageIaaConfig(
                imageUrl, acceptBtnText, acceptBtnTextColor, acceptBtnBgColor, cancelBtnTextColor, cancelBtnBgColor,
                marketUrl, acceptBtnTextStyle, acceptBtnTextSize, minDisplayDuration, autoRedirect,
                IaaSettingsReader(context, jsonObject)
            )
        } else {
            null
        }
    }

    /**
     * Needs a non-blank title and url; url is stored trimmed, while title keeps its original
     * spacing.
     */
    private fun parseFullIaaSetting(context: Context, jsonObject: JSONObject): IaaDialogBase.PreferencesSaver? {
        val title = jsonObject.optString(context.getString(R.string.iaa_title))
        val url = jsonObject.optString(context.getString(R.string.iaa_url)).trim { it <= ' ' }
        val isFullIaa = title.trim { it <= ' ' }.isNotEmpty() && url.isNotEmpty()
        return if (isFullIaa) {
            val headerTextColorIaaSetting = context.getString(R.string.iaa_headerTextColor)
            // Each header colour is null only when its key is absent, and HtmlIaaDialog then
            // leaves the layout's own colour in place.
            val headerTextColor = when {
                jsonObject.has(headerTextColorIaaSetting) -> jsonObject.optString(headerTextColorIaaSetting)
                else -> null
            }
            val headerBgColorIaaSetting = context.getString(R.string.iaa_headerBgColor)
            val headerBgColor = when {
                jsonObject.has(headerBgColorIaaSetting) -> jsonObject.optString(headerBgColorIaaSetting)
                else -> null
            }
            val headerCloseBtnColorIaaSetting = context.getString(R.string.iaa_headerCloseBtnColor)
            val headerCloseBtnColor = when {
                jsonObject.has(headerCloseBtnColorIaaSetting) -> jsonObject.optString(headerCloseBtnColorIaaSetting)
                else -> null
            }
            HeaderColorSaver(url, title, headerTextColor, headerBgColor, headerCloseBtnColor)
        } else {
            null
        }
    }

    /**
     * Sealed, so Plain and WebContent are the only subclasses. Plain fixes kind 1 with no web view
     * or html; WebContent fixes kind 2 and forwards both.
     */
    sealed class IaaSetting(initId: Int, webView: String?, html: String?, override val type: String, kind: Int) : IaaSettingType {

        class Plain(initId: Int, type: String) : IaaSetting(initId, null, null, type, 1)

        class WebContent(initId: Int, webView: String?, html: String?, type: String) :
            IaaSetting(initId, webView, html, type, 2)
    }

}
