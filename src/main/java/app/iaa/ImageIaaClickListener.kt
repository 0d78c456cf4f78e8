/*
 * Both clickable parts use this listener, and each click ends in the same onButtonPressed call
 * with the given context and the options' listener.
 */
package app.iaa

import android.content.Context
import android.view.View

/**
 * Click on the image IAA's accept button ([source] 0) or its image ([source] 1): both open the
 * promoted app's store page through [ImageIaa.onButtonPressed].
 */
internal class ImageIaaClickListener(
    private val iaa: ImageIaa,
    private val context: Context,
    private val options: IaaDialogBase.ShowOptions,
    private val source: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        iaa.onButtonPressed(context, options.listener)
    }
}
