// Start command (not a test): starts the stand-in for the IPTV panel (StubPanel), points the app's
// server settings at it, boots the Application and the launcher DashboardActivity under Robolectric,
// follows the activities it starts, prints the one on top and writes its screen to target/start.png.
// mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=user:pass] [-Ddns=url1,url2]
package stubs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.DashboardActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val panel = StubPanel(0, "stubs/catalog.json", System.getProperty("dns"))
        AppPrefs.editor!!.putString("app_update_url", "${panel.url}/app_update.json").putString("status_url", "${panel.url}/status").commit()
        var top = follow(Robolectric.buildActivity(DashboardActivity::class.java).setup().get())
        System.getProperty("login")?.let { login ->
            // Fields in layout order: username, password (and a server URL if the screen has one).
            val fields = views(top.window.decorView).filterIsInstance<EditText>()
            login.split(":", limit = 3).forEachIndexed { i, s -> fields[i].setText(s) }
            views(top.window.decorView).first { it is Button && it !is CompoundButton }.performClick()
            val end = System.currentTimeMillis() + 30_000
            while (top !is DashboardActivity && System.currentTimeMillis() < end) {
                Thread.sleep(200)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                top = follow(top)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("Activity on top: ${top.javaClass.name}")
        ShadowToast.getTextOfLatestToast()?.let { println("Last toast: $it") }
        val v = top.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        panel.stop()
    }

    /** Builds the last activity started so far (the one on top), or keeps [top] if none was started. */
    private fun follow(top: Activity): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = generateSequence { app.nextStartedActivity }.lastOrNull() ?: return top
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
