/*
 * Steps through three guide pages held as factories, so each visit builds a fresh fragment in
 * guideContainer. The first page is shown only on a fresh start; after recreation, the fragment
 * manager restores the page that was on screen. Completing and skipping take the same path, which
 * stores the flag and closes with RESULT_OK.
 */
package com.galrafen.klondike.app.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import app.ui.listeners.ClickActionListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import guide.GuideFragment
import guide.GuidePage1
import guide.GuidePage2Fragment
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

/**
 * The tutorial shown before the first game: the guide pages (GuidePage1, GuidePage2Fragment,
 * GuideFragment) one after another. Finishing or skipping it marks the guide done
 * ("guideFinished") and returns to EntryFragment, which then enters the game.
 */
class GuideActivity : AppCompatActivity() {

    val scope: CoroutineScope = MainScope() + CoroutineName("GuideActivity")

    private val pages: List<() -> Fragment> = listOf({ GuidePage1() }, { GuidePage2Fragment() }, { GuideFragment() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        requireViewById<View>(R.id.buttonGuideSkip).setOnClickListener(ClickActionListener(this))
        if (savedInstanceState == null) {
            goToPage(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /** Shows guide page [page] (0-based). */
    fun goToPage(page: Int) {
        // pages[page] throws for an index outside 0..2.
        supportFragmentManager.beginTransaction().replace(R.id.guideContainer, pages[page]()).commit()
    }

    /** The last page is done: the guide is not shown again. */
    fun onGuideComplete() {
        // edit applies the flag in the background before the activity closes.
        LocalDatabase.sharedPref.edit { putBoolean("guideFinished", true) }
        setResult(RESULT_OK)
        finish()
    }

    /** The skip button ends the guide as if it had been completed. */
    fun onGuideClicked() {
        onGuideComplete()
    }
}
