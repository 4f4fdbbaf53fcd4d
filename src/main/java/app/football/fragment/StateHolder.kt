/*
 * Mutable holder of an untyped value and an index that starts at -1.
 */
package app.football.fragment

class StateHolder {
    var value: Any? = null
    var index = -1
}
