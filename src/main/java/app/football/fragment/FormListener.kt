/*
 * The callbacks that a FormAdapter and its OptionsController use to reach their owning screen.
 * Only getEventText, navigateTo and onFormEvent must be implemented; the others default to doing
 * nothing. navigateTo receives the OptionsFragment built for a tapped option row.
 */
package app.football.fragment

import androidx.fragment.app.Fragment

/**
 * The screen that owns a FormAdapter: it hears about edits and picks, names the picked values and
 * shows the screens the form opens.
 */
interface FormListener {
    /**
     * Called after a pick, with whether the whole form is now valid.
     */
    fun refreshItems(fabEnabled: Boolean) {
    }

    /**
     * The text an option row shows for a value; null shows the value itself.
     */
    fun getEventText(holder: StateHolder): String?

    fun navigateTo(fragment: Fragment)

    /**
     * A row changed: holder.value is the typed text or the picked option, holder.index the row.
     */
    fun onFormEvent(holder: StateHolder)

    fun onUserVisibilityChanged(visible: Boolean) {
    }

    /**
     * Called with false once a picked image has loaded.
     */
    fun onLoadingStateChanged(isLoading: Boolean) {
    }
}
