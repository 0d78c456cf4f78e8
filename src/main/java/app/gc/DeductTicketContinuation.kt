/*
 * Spends tickets from a positive local ticket difference when there is one, and otherwise through
 * GcHelper.consumeChance.
 */
package app.gc

import com.galrafen.klondike.app.db.LocalDatabase

internal class DeductTicketContinuation(
    private val amount: Int,
    private val helper: GcHelper
) {
    suspend fun invokeSuspend() {
        if (LocalDatabase.getTicketLocalDiff() > 0) {
            LocalDatabase.addTicketLocalDiff(-amount)
            return
        }
        var where = helper.consumeChance(amount, true)
        if (!where) {
            return
        }
        // Later calls pass false, and the loop ends once the difference is zero or above, or when
        // a call returns false.
        while (LocalDatabase.getTicketLocalDiff() < 0) {
            where = helper.consumeChance(amount, false)
            if (!where) {
                break
            }
        }
    }
}
