/*
 * An overlay with a title and a body text, inflated from mask_view. titleText and bodyText read
 * and write the two TextViews' text directly. showMask fills both, hides whichever is empty and
 * makes the mask visible.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.free.klondike.classic.solitaire.easy.card.game.databinding.MaskViewBinding

class MaskView(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    val titleTextView: TextView
    val bodyTextView: TextView
    var titleText: String
    get() = titleTextView.text.toString()
    set(value) { titleTextView.text = value }
    var bodyText: String
        get() = bodyTextView.text.toString()
        set(value) { bodyTextView.text = value }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.mask_view, this, false)
        addView(view)
        val binding = MaskViewBinding.bind(view)
        titleTextView = binding.maskTitle
        bodyTextView = binding.maskBody
    }

    companion object {
        @JvmStatic
        fun showMask(maskView: MaskView, title: String, body: String, state: Int) {
            maskView.titleText = title
            maskView.bodyText = body
            maskView.titleTextView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
            maskView.bodyTextView.visibility = if (body.isEmpty()) View.GONE else View.VISIBLE
            maskView.visibility = View.VISIBLE
        }
    }
}
