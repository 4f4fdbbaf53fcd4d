/*
 * Gson fills fields by their Kotlin names, except the JSON key "package", a Kotlin keyword, which
 * the annotation routes to packageId.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

/**
 * packageId comes from the JSON key "package"; packageObject holds the resolved Package. content is
 * markdown.
 */
class SubscriptionText {
    var pk: Int = 0
    @SerializedName("package") var packageId: Int = 0
    var packageObject: Package? = null
    var title: String? = null
    var description: String? = null
    var content: String? = null
}
