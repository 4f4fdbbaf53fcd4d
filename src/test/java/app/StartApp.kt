/*
 * Runs the app's start-up path under Robolectric: it builds the launcher activity, then each
 * activity the current one started, until none is pending, and prints the container fragment and
 * every visible text and hint.
 */
package app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qualelia.footballplayer.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: starts the backend stand-in, launches the manifest's launcher
 * activity (with App as its Application), follows the screens it opens and prints the one it
 * reached. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("Backend stand-in: " + TestSupport.server.url())
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the merged manifest, and the !! fails at once if no
        // activity is a launcher.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        println("Application: " + context.javaClass.name)
        println("Launched: " + activity.javaClass.name)
        // Two seconds of main-looper time run posts delayed up to that long, so a delayed start of
        // the next activity is caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        var next: Intent? = shadowOf(activity).nextStartedActivity
        // nextStartedActivity removes the intent it returns, so each pass handles one start and
        // the loop ends on an activity that started nothing.
        while (next != null) {
            activity = Robolectric.buildActivity(
                Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
        }
        val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.container)
        println("Screen reached: " + activity.javaClass.simpleName + " / " + fragment?.javaClass?.simpleName)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A hidden view returns before its children are visited, so nothing inside it is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  [" + view.text + "]")
        if (view is TextView && view.hint?.isNotBlank() == true) println("  (" + view.hint + ")")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
