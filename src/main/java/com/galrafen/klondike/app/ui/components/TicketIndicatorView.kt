/*
 * Shows a ticket count and a Chronometer inflated from ticket_indicator. The chronometer's ticks
 * go to a TicketTickListener built with this view. status holds the last TicketStatus passed to
 * setTicketStatus and starts from a fixed default.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.free.klondike.classic.solitaire.easy.card.game.databinding.TicketIndicatorBinding
import com.galrafen.klondike.achievement.popup.TicketTickListener
import app.daily.TicketStatus

class TicketIndicatorView(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    var status: TicketStatus = TicketStatus(10, 0, 10, 60000)
        private set
    val ticketCountView: TextView
    private val ticketTimerView: Chronometer
    private val layout : ConstraintLayout

    init {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.ticket_indicator, this, false)
        addView(view)
        val binding = TicketIndicatorBinding.bind(view)
        ticketCountView = binding.indicatorTicketCount
        ticketTimerView = binding.indicatorTicketTime
        layout = binding.root
        ticketTimerView.onChronometerTickListener = TicketTickListener(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // SRC_IN keeps the background's shape and alpha and paints it in the given colour.
        layout.background.colorFilter = PorterDuffColorFilter(0xFF1E2832.toInt(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Calling stop and then start restarts ticking. Chronometer.start does not reset its base, so
     * the shown time keeps counting from the same base.
     */
    fun setTicketStatus(status: TicketStatus) {
        this.status = status
        ticketTimerView.visibility = View.VISIBLE
        ticketTimerView.stop()
        ticketTimerView.start()
    }
}
