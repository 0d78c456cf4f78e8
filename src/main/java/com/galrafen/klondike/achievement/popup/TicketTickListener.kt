/*
 * Redraws a ticket indicator on every chronometer tick, working the count out from the status each
 * time rather than stepping it, so a late or skipped tick does not throw it off. The chronometer
 * itself is the countdown text.
 */
package com.galrafen.klondike.achievement.popup

import android.view.View
import android.widget.Chronometer
import com.galrafen.klondike.app.UiHelper
import com.galrafen.klondike.app.ui.components.TicketIndicatorView

/**
 * On each tick, shows the tickets the indicator's status has refilled to by now and the time left
 * until the next ticket. A prevFill of 0, or a full count, means no refill is running.
 */
class TicketTickListener(private val indicator: TicketIndicatorView) : Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
        val status = indicator.status
        val elapsed = System.currentTimeMillis() - status.prevFill
        // Whole refill periods since prevFill each add one ticket, up to the limit.
        val tickets = if (status.prevFill == 0L || status.refillMillis <= 0L) {
            status.num
        } else {
            (status.num + elapsed / status.refillMillis).coerceAtMost(status.limit.toLong()).toInt()
        }
        indicator.ticketCountView.text = tickets.toString()
        if (status.prevFill == 0L || status.refillMillis <= 0L || tickets >= status.limit) {
            chronometer.visibility = View.GONE
        } else {
            chronometer.visibility = View.VISIBLE
            // This is the time left in the current period: with refillMillis 600000 and elapsed
            // 1500000, two tickets are added and 600000 − 300000 = 300000 ms remain.
            chronometer.text = UiHelper.formatDuration(status.refillMillis - elapsed % status.refillMillis)
        }
    }
}
