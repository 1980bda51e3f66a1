/*
 * Base class for the Robolectric job tests. Before each test it starts a StubPanel on a free port
 * and points the app_update_url and status_url preferences at it; after each test it stops the
 * panel. Helpers then drive the app as a user does: start builds the dashboard, follow and open
 * build whatever activity the previous step started, and loginAndImport chains the login screen,
 * typed credentials, import and dashboard. Background work is awaited by pumping the main looper
 * in waitFor. Each built activity's controller is kept in controllers, so tests can pause, resume
 * or restart it later.
 */
package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.ui.AppFlags
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.DashboardActivity
import com.xplay.p2plustv.R
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubPanel
import java.time.Duration

/**
 * Base of the job tests: a stub panel on 127.0.0.1, the app's server settings pointed at it, and
 * helpers that drive the program from its start the way a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppDriver {
    lateinit var panel: StubPanel
    /**
     * Subclasses may override this to change the dns value the panel hands out from
     * /app_update.json. Null keeps the panel's own URL.
     */
    open val dns: String? = null

    @Before
    fun startPanel() {
        // Port 0 lets the system pick a free port, and panel.url carries the one chosen.
        panel = StubPanel(0, "stubs/catalog.json", dns)
        // Committed before any activity is built, so the app reads these URLs from its first
        // start.
        AppPrefs.editor!!.putString("app_update_url", "${panel.url}/app_update.json")
            .putString("status_url", "${panel.url}/status").commit()
    }

    @After
    fun stopPanel() = panel.stop()

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper and lets background work go on until [done] holds (or fails after 20 s). */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        // Measured in wall-clock time. The looper clock is advanced separately, so both limits
        // matter.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each round advances the looper clock 100 ms, running posted work that falls due. It
            // then sleeps 50 ms of real time so background threads such as HTTP calls can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        // A final idle runs whatever the satisfied condition's work has just posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * With the default of 0 it runs only the tasks already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Removes and returns the next intent the app has started, or null when none remain. Each
     * intent is seen by one call only.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Builds the activity an intent names, through its whole start. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().also { controllers[it.get()] = it }.get()
    }

    /** The controller of each activity built by [open] or [start], to drive its lifecycle later. */
    val controllers = HashMap<Activity, ActivityController<out Activity>>()

    /** Opens item [position] of the dashboard's More section (0 settings, 1 themes, 2 backup) and builds it. */
    fun <T : Activity> more(d: DashboardActivity, position: Int): T {
        // The More tab is clicked only when AppFlags.currentSection is not already 4.
        if (AppFlags.currentSection != 4) d.click(R.id.ll_more)
        idle()
        (d.supportFragmentManager.findFragmentById(R.id.container)!!.view as ListView).performItemClick(null, position, 0)
        return open(nextStarted()!!)
    }

    /** Waits until an activity is started and builds it. */
    fun <T : Activity> follow(what: String = "an activity"): T {
        var intent: Intent? = null
        // The intent is captured inside the condition because nextStarted consumes it.
        waitFor(what) { nextStarted()?.also { intent = it } != null }
        return open(intent!!)
    }

    /** Waits until an activity is started and gives its class name, without building it. */
    fun started(what: String = "an activity"): String {
        var intent: Intent? = null
        waitFor(what) { nextStarted()?.also { intent = it } != null }
        // The consumed intent is not built, so the started activity never runs.
        return intent!!.component!!.className
    }

    fun start(): DashboardActivity =
        Robolectric.buildActivity(DashboardActivity::class.java).setup().also { controllers[it.get()] = it }.get()

    /**
     * Text of the latest toast in this test, or null when none was shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick returns false when the view has no click listener, so check fails the test at
     * once.
     */
    fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())

    /** From the program's start to the login screen (the dashboard's two credentials checks each start it). */
    fun loginScreen(): Activity {
        start()
        // Counting the sequence drains any intents still queued, such as the second login start.
        // Later follow calls then see only new starts.
        return follow<Activity>("the login screen").also { generateSequence { nextStarted() }.count() }
    }

    /** From the program's start: the login screen with typed credentials and the login button pressed. */
    fun tryLogin(user: String, pass: String, url: String = panel.url): Activity {
        val log = loginScreen()
        log.type(R.id.et_username, user)
        log.type(R.id.et_password, pass)
        log.type(R.id.et_url, url)
        log.click(R.id.btn_login)
        return log
    }

    /** From the program's start: login screen, typed credentials, then the activity login opens. */
    fun <T : Activity> login(user: String, pass: String, url: String = panel.url): T {
        tryLogin(user, pass, url)
        // Login answers after a network call, so follow waits for the next started activity
        // instead of reading it at once.
        return follow("the screen after login")
    }

    /** The Application's injection graph (its databases). */
    val graph get() = (app as com.velbevel.devplayer.activities.AppActivity).component

    /** Logs in and follows the import to the dashboard. */
    fun loginAndImport(user: String = "demo", pass: String = "demo"): DashboardActivity {
        login<Activity>(user, pass)
        // The import may pass through several activities. Each follow builds the next one until a
        // DashboardActivity is on top, and every step has its own 20 s limit.
        var top: Activity = follow("the screen after import")
        while (top !is DashboardActivity) top = follow("the dashboard")
        // A further 100 ms of looper time lets the dashboard's first posted work run before the
        // test uses it.
        idle(100)
        return top
    }
}
