/*
 * A plain pair of pk and title that Resource refers to by id.
 */
package com.qualelia.footballsession.model

/**
 * Titles in use: "Player" and "Free".
 */
class Package {
    var pk: Int = 0
    var title: String? = null
}
