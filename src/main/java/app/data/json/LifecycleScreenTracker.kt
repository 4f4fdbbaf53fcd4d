/*
 * Fragment lifecycle callback that logs the screen name each time a fragment with a mapped name
 * resumes and reports it through ScreenTracker; unmapped fragments (id -1) are skipped.
 */
package app.data.json

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class LifecycleScreenTracker(private val activity: AppCompatActivity): FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        if (ScreenTracker.getScreenNameResId(f) != -1) {
            Log.d("ANALYTIC-byLifecycle", activity.getString(ScreenTracker.getScreenNameResId(f)))
            ScreenTracker.trackScreen(activity, f)
        }
    }
}
