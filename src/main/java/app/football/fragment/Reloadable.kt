/*
 * A one-method interface whose reload does nothing unless overridden.
 */
package app.football.fragment

/**
 * A screen that can fetch its content again.
 */
interface Reloadable {
    fun reload() {
    }
}
