/*
 * Holds the current pick for one option row and exposes it through two inner objects the options
 * screen calls. A selection replaces the held state and tells the listener, and finishing redraws
 * the row and reports form validity.
 */
package app.football.fragment

/**
 * Links an OptionsFragment to one options row of a FormAdapter: the selector names and picks
 * values, the finisher refreshes the form once the options screen has closed.
 */
class OptionsController(
    private val adapter: FormAdapter,
    private val listener: FormListener,
    private var current: StateHolder
) : OptionsHost {

    val selector = Selector()
    val finisher = Finisher()

    fun currentValue() = current

    inner class Selector {
        fun format(holder: StateHolder): String? = listener.getEventText(holder)

        /**
         * Picking the value already picked changes nothing.
         */
        fun select(holder: StateHolder) {
            if (holder.value == current.value) return
            current = holder
            listener.onFormEvent(holder)
        }
    }

    inner class Finisher {
        fun finish() {
            // current.index starts as the row FormAdapter passed in; after a pick it is whatever
            // index the picked holder carries.
            adapter.notifyItemChanged(current.index)
            listener.refreshItems(adapter.isFormValid())
        }
    }
}
