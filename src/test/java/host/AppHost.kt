/*
 * Test host that drives the app through Robolectric. The constructor starts both servers, writes
 * their URLs into the app's shared preferences and creates the manifest's content providers, so it
 * must run before any launch. launch keeps one shown controller and pushes the previous live one
 * onto back together with the intent that replaced it. runUntil loops: it advances the looper
 * clock, takes one started intent, reports the network to new callbacks, returns from a finished
 * activity to the one below it and launches the new activity. stop only shuts the servers down.
 */
package host

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.TextView
import app.gc.GcHelper
import com.galrafen.klondike.app.MainApplication
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.GameServer
import standin.IaaServer
import java.time.Duration

/**
 * Does Android's part for the app under Robolectric, and no more: starts the stand-in servers,
 * points the app's own settings at them, launches the activities the app starts and runs the
 * main looper while the app goes on by itself. Used by the launcher and the tests.
 */
class AppHost {
    val game = GameServer().start()
    val iaa = IaaServer().start()
    val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Null until the first launch; after that it belongs to the shown activity.
     */
    var controller: ActivityController<out Activity>? = null
    val activity: Activity? get() = controller?.get()
    /** Stopped activities under the shown one (the back stack), with the intents that started their successors. */
    private val back = ArrayList<Pair<ActivityController<out Activity>, Intent>>()

    init {
        // Each test is a new app process: the flags the app keeps per process start fresh.
        GcHelper.initialized = true
        MainApplication.networkCallbackRegistered = false
        // commit writes synchronously, so the server URLs are stored before any activity starts
        // and reads them.
        context.getSharedPreferences("FenneTia_SDKSettings", Context.MODE_PRIVATE).edit()
            .putString("ServerListUrl", game.serverListUrl).commit()
        context.getSharedPreferences("IaaLibPrefs", Context.MODE_PRIVATE).edit()
            .putString("IaaInfoUrl", iaa.iaaInfoUrl).putString("IaaActionLogUrl", iaa.actionLogUrl).commit()
        // Android creates the manifest's content providers (Picasso's gives Picasso.get() its context).
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        for (p in context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty())
            Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority)
    }

    /** Launches [cls] as the launcher would, or with [intent]. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(context, cls)): T {
        // A shown activity that is finishing is destroyed rather than kept, so back holds only
        // live activities. The intent saved with each is its successor's, which returnToPrevious
        // hands to receiveResult as the request.
        controller?.let { if (!it.get().isFinishing) back.add(it.pause().stop() to intent) else close(it) }
        val next = Robolectric.buildActivity(cls, intent).create()
        // Android does not start an activity that finished in onCreate; it only destroys it.
        if (!next.get().isFinishing) next.start().postCreate(null).resume().visible()
        // The window manager tells a shown activity's window that it is visible (a Chronometer ticks only then).
        (next.get().window.decorView.parent as? ViewRootImpl)?.dispatchAppVisibility(true)
        controller = next
        return next.get()
    }

    /**
     * Runs the main looper in steps of real and clock time, starting each activity the app asks
     * for, until [done] holds for the shown activity or [timeoutMs] of real time pass.
     */
    fun runUntil(timeoutMs: Long = 30_000, done: (Activity?) -> Boolean): Activity? {
        // The deadline is real time, while each pass moves the looper clock 100 ms and sleeps 20
        // ms. runUntil(1_000) { false } therefore makes at most 50 passes, about 5 s of looper
        // time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Each call takes only one recorded intent, so when several activities are started
            // they launch on later passes.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            deliverNetwork()
            // The bottom activity is never returned from: with an empty back stack a finished
            // activity stays in controller.
            if (activity?.isFinishing == true && back.isNotEmpty()) returnToPrevious()
            // An intent with no component, such as an implicit ACTION_VIEW, has already been taken
            // by this point and is dropped.
            if (started?.component != null) {
                @Suppress("UNCHECKED_CAST")
                launch(Class.forName(started.component!!.className) as Class<Activity>, started)
            }
            // The check comes after the launch, so an activity started in this pass can meet done
            // at once.
            if (done(activity)) return activity
            Thread.sleep(20)
        }
        // A timeout never throws; the caller gets whatever activity is shown.
        return activity
    }

    /** Destroys the finished activity and gives its result to the one under it, which starts again. */
    private fun returnToPrevious() {
        // The shadow is taken before close so that the finished activity's result code and intent
        // stay readable.
        val finished = shadowOf(activity)
        close(controller!!)
        val (previous, intent) = back.removeAt(back.size - 1)
        controller = previous
        // The result is delivered while previous is still stopped, then restart and resume bring
        // it back.
        shadowOf(previous.get()).receiveResult(intent, finished.resultCode, finished.resultIntent)
        previous.restart().resume()
    }

    /** Destroys a finished activity, pausing and stopping it first when it had started. */
    private fun close(c: ActivityController<out Activity>) {
        // A state below STARTED, such as an activity that finished in onCreate and stayed CREATED,
        // skips pause and stop. When there is no lifecycle the comparison gives null, which counts
        // as started.
        if ((c.get() as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) != false) c.pause().stop()
        c.destroy()
    }

    /**
     * Callbacks already told, so each one gets onAvailable only once.
     */
    private val networkCallbacks = HashSet<ConnectivityManager.NetworkCallback>()

    /** Tells each newly registered network callback that the device's network is available. */
    private fun deliverNetwork() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        for (callback in shadowOf(manager).networkCallbacks) {
            // The callback is recorded even when activeNetwork is null, so it is never told later.
            if (networkCallbacks.add(callback)) manager.activeNetwork?.let(callback::onAvailable)
        }
    }

    /** The texts of the shown views of [activity], in layout order. */
    fun visibleTexts(activity: Activity? = this.activity): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // isShown also looks at the ancestors, so one hidden view drops its whole subtree.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        activity?.window?.decorView?.let(::walk)
        return texts
    }

    /** Launches SplashActivity and runs the app until MainActivity shows (tests of the main screen's tabs). */
    fun startMain(): com.galrafen.klondike.app.ui.activities.MainActivity {
        launch(com.galrafen.klondike.app.ui.activities.SplashActivity::class.java)
        // On timeout the cast throws ClassCastException instead of returning the splash screen.
        return runUntil(60_000) { it is com.galrafen.klondike.app.ui.activities.MainActivity } as com.galrafen.klondike.app.ui.activities.MainActivity
    }

    fun stop() {
        // Shown and stopped activities are not destroyed here; only the servers are shut down.
        game.stop()
        iaa.stop()
    }
}
