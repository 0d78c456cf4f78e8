/*
 * Drives one launch through the host. It starts at the splash activity, waits up to 60 s for
 * MainActivity, idles 3 s more, then prints the shown activity and its texts.
 */
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import host.AppHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (`mvn -B test -Pstart`): launches the app from its launcher activity under
 * Robolectric with the stand-in servers, lets it go on by itself to the main screen, then prints
 * which activity shows and its visible texts. Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val host = AppHost()
        host.launch(SplashActivity::class.java)
        // shown is null if MainActivity does not appear within the time limit.
        val shown = host.runUntil(60_000) { it is MainActivity }
        // The condition is always false, so this just runs the host for the full 3 s and lets late
        // views settle.
        host.runUntil(3_000) { false }
        println("== Showing: ${shown?.javaClass?.name}")
        host.visibleTexts().forEach { println("   $it") }
        host.stop()
    }
}
