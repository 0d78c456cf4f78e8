package app.text

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Turns the HTML of dialog texts into styled text (HtmlCompat.fromHtml; 63 = FROM_HTML_MODE_COMPACT).
 */
object TextFormatter {
    fun format(source: String, flags: Int): Spanned = HtmlCompat.fromHtml(source, flags)
}
