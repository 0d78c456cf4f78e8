/*
 * Checks the push-delivered helpers' letter from receipt to display. A push of type helpers_letter
 * stores an image URL and a message in the HelpersLetter preferences. The next launch of
 * SplashActivity shows a LetterDialog before MainActivity, and confirming it moves on to the main
 * screen. A later start shows no letter. A push of the same type without the URL and message keys
 * removes what was stored.
 */
package com.galrafen.klondike.app.onesignal

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import com.onesignal.OneSignal
import host.AppHost
import letter.LetterDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The helpers' letter: a push stores it, the next start shows it once, before the main screen. */
@RunWith(RobolectricTestRunner::class)
class HelpersLetterTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * This returns null unless the activity is SplashActivity and holds a LetterDialog fragment.
     */
    private fun letterOf(a: Activity?) =
        (a as? SplashActivity)?.supportFragmentManager?.fragments?.filterIsInstance<LetterDialog>()?.firstOrNull()

    /** Starts from the launcher; the letter dialog if one shows before the main screen. */
    private fun start(): LetterDialog? {
        host.launch(SplashActivity::class.java)
        // The wait ends once the letter's image has loaded as a bitmap, or once MainActivity is
        // reached without any letter.
        host.runUntil { letterOf(it)?.dialog?.findViewById<ImageView>(R.id.imageLetter)?.drawable is BitmapDrawable || it is MainActivity }
        return letterOf(host.activity)
    }

    /**
     * The pairs become the JSON payload passed to OneSignal.notificationReceived.
     */
    private fun push(vararg data: Pair<String, String>) = OneSignal.notificationReceived(JSONObject(mapOf(*data)))

    @Test
    fun letterPushShowsOnceAtTheNextStart() {
        push("type" to "helpers_letter", "helpers_letter_url" to host.iaa.letterImageUrl, "helpers_letter_word" to "Thanks from the helpers")
        val letter = start()!!
        assertEquals("Thanks from the helpers", letter.dialog!!.requireViewById<TextView>(R.id.textLetterConfirm).text.toString())
        // Confirming is what lets the launch go on to MainActivity.
        letter.dialog!!.requireViewById<android.view.View>(R.id.buttonLetterConfirm).performClick()
        assertTrue(host.runUntil { it is MainActivity } is MainActivity)
        host.activity!!.finish()
        // Only MainActivity is finished here, so the next start is a fresh launch from
        // SplashActivity, and it must show no letter this time.
        assertEquals(null, start())
        assertTrue(host.activity is MainActivity)
    }

    @Test
    fun letterPushWithoutItsKeysClearsTheStoredLetter() {
        push("type" to "helpers_letter", "helpers_letter_url" to host.iaa.letterImageUrl, "helpers_letter_word" to "Old letter")
        // This second push carries only the type, with no URL and no message.
        push("type" to "helpers_letter")
        val prefs = host.context.getSharedPreferences("HelpersLetter", Context.MODE_PRIVATE)
        // Neither stored key may remain after the second push.
        assertFalse(prefs.contains("HelpersLetterUrl") || prefs.contains("HelpersLetterWord"))
        assertEquals(null, start())
    }
}
