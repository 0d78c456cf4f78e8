/*
 * Carries a web-page dialog's url, title and header colours. HtmlIaaDialog reads them when
 * showing. save stores only the three colours, and a null colour removes its key, since putString
 * with null acts as remove.
 */
package app.iaa

import android.content.Context
import android.content.SharedPreferences
import com.free.klondike.classic.solitaire.easy.card.game.R

class HeaderColorSaver(
    val url: String, val title: String, val headerTextColor: String?, val headerBgColor: String?, val headerCloseBtnColor: String?
) : IaaDialogBase.PreferencesSaver {

    override fun save(context: Context, preferences: SharedPreferences) {
        preferences.edit().putString(context.getString(R.string.pref_key_headerTextColor), headerTextColor)
            .putString(context.getString(R.string.pref_key_headerBgColor), headerBgColor)
            .putString(context.getString(R.string.pref_key_headerCloseBtnColor), headerCloseBtnColor).apply()
    }
}
