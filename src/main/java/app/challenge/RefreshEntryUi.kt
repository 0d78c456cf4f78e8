/*
 * Callback run when a challenge ends. It hides the ad mask, unfreezes the entry indicator and
 * redraws the challenge UI without animating HP. After a loss it animates the HP icons down and
 * shows the loss hint. It then sets the gem count from gcHelper and, when the billing helper says
 * an ad should be shown, opens the subscription screen.
 */
package app.challenge

import achievement.popup.HpIndicatorAnimatorListener
import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity
import com.galrafen.klondike.app.ui.entry.EntryFragment

/**
 * Restores the entry screen. The HP loss and its hint are shown when the challenge was not won.
 */
class RefreshEntryUi(
    private val fragment: EntryFragment,
    private val won: Boolean,
) : () -> Unit {
    override fun invoke() {
        fragment.run {
            val activity = mainActivity
            activity.adMask.visibility = View.GONE
            activity.entryIndicator.freeze = false
            updateChallengeUi(animateHp = false)
            // Runs only when the challenge was lost.
            if (!won) {
                run {
                    hpIndicator.run {
                        // Clamped to 0..3, so a stored value of 5 is shown as 3 and -1 as 0.
                        val newHp = gcHelper.getRemainingEntries().coerceIn(0, 3)
                        val oldHp = hp
                        // Only a drop is animated. With oldHp 3 and newHp 1, the icons at indexes
                        // 1 and 2 are animated over 1.2 s, and the listener receives newHp. An
                        // equal or higher value is assigned at once.
                        if (newHp < oldHp) {
                            ValueAnimator.ofFloat(0f, 1f).apply {
                                duration = 1200L
                                addUpdateListener(
                                    HpFillUpdateListener(hpIcons.subList(newHp, oldHp))
                                )
                                addListener(HpIndicatorAnimatorListener(this@run, newHp))
                            }.start()
                        } else {
                            hp = newHp
                        }
                    }
                    challengeLossHpHint.run {
                        visibility = View.VISIBLE
                        alpha = 1f
                        // The hint stays fully visible for 3.5 s, then fades out over 0.5 s, and
                        // HintFadeEnd runs when the fade ends.
                        animate().apply {
                            withEndAction(HintFadeEnd(fragment, 1))
                            startDelay = 3500L
                            duration = 500L
                            alpha(0f)
                        }.start()
                    }
                }
            }
            run {
                val entryIndicator = activity.entryIndicator
                entryIndicator.gems = gcHelper.totalEntries()
            }
            run {
                val app = mainApp
                val helper = app.billingHelper
                // The subscription screen opens with no transition and with the checkbox extra
                // set. It opens only while the fragment still has a context.
                if (helper.shouldShowAd()) {
                    context?.also { context ->
                        Intent(
                            context,
                            SubscriptionActivity::class.java,
                        ).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            putExtra("showCheckbox", true)
                        }.also { subscriptionLauncher.launch(it, null) }
                    }
                }
            }
        }
    }
}
