/*
 * Carries the list fragment that a confirmed swipe-delete updates.
 */
package app.football.fragment

class FragmentDeleteListener(
    val fragment: BaseListFragment<*>
) : SwipeDeleteCallback.DeleteListener
