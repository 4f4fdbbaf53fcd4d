/*
 * The outer class holds no state and only names its nested Option. A null title shows as empty
 * text in lists.
 */
package com.qualelia.footballsession.model

class Physio {
    /**
     * code is the key under which the picked title is stored in ReportSource.playerPhysio.
     */
    class Option {
        var code: String = ""
        var title: String? = null

        /**
         * Option lists show this text.
         */
        override fun toString(): String {
            return title ?: ""
        }
    }
}
