package app.ui

import android.view.View
import androidx.viewbinding.ViewBindings

/**
 * Finds a child view by id, as generated view bindings do (ViewBindings.findChildViewById).
 */
object ViewLookup {
    fun <T : View> findChildViewById(rootView: View, id: Int): T? = ViewBindings.findChildViewById(rootView, id)
}
