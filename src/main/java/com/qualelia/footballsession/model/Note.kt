/*
 * A plain holder for one titled comment and the hint shown when it is empty.
 */
package com.qualelia.footballsession.model

/**
 * A free-text comment; title is never null, text holds what was typed.
 */
class Note {
    var title: String = ""
    var text: String? = null
    var hint: String? = null
}
