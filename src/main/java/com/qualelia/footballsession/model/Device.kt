/*
 * A record of one app install. Because the default updated_at is the epoch, a device with no
 * update time sorts last.
 */
package com.qualelia.footballsession.model

import java.util.Date

/**
 * Ordered by updated_at, most recently updated first.
 */
class Device : Comparable<Device> {
    var title: String? = null
    var app_id: String = ""
    var updated_at: Date = Date(0)

    override fun compareTo(other: Device): Int {
        return other.updated_at.compareTo(updated_at)
    }
}
