/*
 * Shared helpers for fragment transactions on an activity's support FragmentManager. Each screen
 * is tagged and named on the back stack by its class name, so the tag lookups treat any instance
 * of a class as the same screen, and the add methods return early when one already exists.
 * addFragment replaces what the container holds, while switchFragment and showFragment add on top
 * and leave the lower screen in place. showFragment also caps that lower screen at STARTED, which
 * isFragmentVisible relies on. The pop methods unwind the entries these transactions push.
 */
package app.data.json

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.qualelia.footballplayer.R

object FragmentNavigator {

    /**
     * The order is enter, exit, pop enter, pop exit, matching setCustomAnimations; any array
     * passed as anim needs at least four entries.
     */
    var animations = intArrayOf(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
    )

    /**
     * getBackStackTags hands out this same mutable list, so callers read and change it directly.
     */
    private val fragmentTags: MutableList<String> = mutableListOf()

    /**
     * Returns the list of fragment tags.
     * Note that this list is not thread safe.
     *
     * @return List of fragment tags
     */
    fun getBackStackTags() = fragmentTags

    fun addFragment(
        activity: FragmentActivity,
        fragment: Fragment,
        @IdRes containerViewId: Int = R.id.container,
        anim: IntArray = animations
    ) {
        val existingFragment = activity.supportFragmentManager.findFragmentByTag(
            fragment.javaClass.name
        )
        // Only a visible fragment of the same class blocks this; a hidden one is replaced anew.
        if (existingFragment != null && existingFragment.isVisible) {
            return
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(anim[0], anim[1], anim[2], anim[3])
        // replace removes whatever the container holds, and the back stack entry restores it on
        // pop.
        transaction.replace(containerViewId, fragment, fragment.javaClass.name)
        transaction.addToBackStack(fragment.javaClass.name)
        transaction.commit()
    }

    fun replaceAllFragments(
        activity: FragmentActivity, fragment: Fragment, containerId: Int) {
        val fragmentManager = activity.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(containerId, fragment)
        // clear all back stack
        for (i in 0 until fragmentManager.backStackEntryCount) {
            // Each entry is popped by name, inclusive, before the replace commits, so the new
            // fragment has no back stack beneath it and gets no entry of its own.
            val entry = fragmentManager.getBackStackEntryAt(i)
            fragmentManager.popBackStack(
                entry.name,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
        fragmentTransaction.commit()
    }

    fun switchFragment(
        activity: FragmentActivity,
        fragment: Fragment,
        caller: Fragment?,
        @IdRes containerViewId: Int = R.id.container
    ) {
        val inputManager: InputMethodManager? =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputManager?.isActive == true) {
            KeyboardHelper.hideKeyboard(activity)
        }

        val tag = fragment.javaClass.name
        val existingFragment = activity.supportFragmentManager.findFragmentByTag(tag)

        // Unlike addFragment, any existing fragment with this tag blocks the add, even a hidden
        // one.
        if (existingFragment != null) {
            return
        }

        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            animations[0],
            animations[1],
            animations[2],
            animations[3]
        )
        transaction.add(containerViewId, fragment, tag)
        // caller becomes the primary navigation fragment, so its child manager gets back presses
        // first; a null caller clears it.
        transaction.setPrimaryNavigationFragment(caller)
        transaction.addToBackStack(tag)

        transaction.commit()
    }

    /**
     * Adds with caller-chosen animations. Only an already-added fragment with the same tag blocks
     * this. The screen underneath is paused until this one is popped, and then resumes.
     */
    fun showFragment(
            activity: FragmentActivity,
            fragment: Fragment,
            @IdRes containerViewId: Int = R.id.container,
            anim: IntArray = animations) {
        val existingFragment = activity.supportFragmentManager.findFragmentByTag(
                fragment.javaClass.name
        )
        if (existingFragment != null && existingFragment.isAdded) {
            return
        }
        val inputManager: InputMethodManager? =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputManager?.isActive == true) {
            KeyboardHelper.hideKeyboard(activity)
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(anim[0], anim[1], anim[2], anim[3])
        // The container's current occupant is held at STARTED, so it pauses under the new screen;
        // popping this transaction lifts the cap.
        activity.supportFragmentManager.findFragmentById(containerViewId)?.let {
            transaction.setMaxLifecycle(it, Lifecycle.State.STARTED)
        }
        transaction.add(containerViewId, fragment, fragment.javaClass.name)
        transaction.addToBackStack(fragment.javaClass.name)
        transaction.commit()
    }

    fun popBackStackTo(fm: FragmentManager, tag: String?) {
        // Pops up to and including the entry named tag; a null tag pops only the top entry.
        fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun popBackStackToRoot(fm: FragmentManager?) {
        fm?.let {
            // Requires a non-empty back stack; the first entry's name decides how far the pop
            // reaches.
            val entry = it.getBackStackEntryAt(0)
            it.popBackStack(entry.name, -1)
        }
    }

    /**
     * False when no fragment has the tag, it is not visible, or a screen shown over it keeps it
     * from resuming (showFragment caps the screen underneath at STARTED).
     */
    fun isFragmentVisible(activity: FragmentActivity, tag: String): Boolean {
        val existingFragment = activity.supportFragmentManager.findFragmentByTag(tag)

        return existingFragment != null && existingFragment.isVisible && existingFragment.isResumed

    }


}
