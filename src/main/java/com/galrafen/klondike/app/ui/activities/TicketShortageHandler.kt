/*
 * Callback taking a recommended flag: when it is false it toasts that tickets are not enough, and
 * in both cases it then disables the game board.
 */
package com.galrafen.klondike.app.ui.activities

import android.widget.Toast
import com.free.klondike.classic.solitaire.easy.card.game.R
import toast.ToastUtils

internal class TicketShortageHandler(private val activity: GameActivity) : (Boolean) -> Unit {
    override fun invoke(recommended: Boolean) {
        if (!recommended) {
            val text = activity.getString(R.string.message_ticket_not_enough)
            ToastUtils.makeText(activity, text, Toast.LENGTH_SHORT).show()
        }
        // Runs whether or not the toast was shown.
        activity.setBoardEnabled(false)
    }
}
