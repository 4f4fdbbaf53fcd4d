/*
 * Each array stays null when its key is missing from the parsed JSON.
 */
package com.qualelia.footballsession.model

/**
 * Gson target for the resources file.
 */
class ResourcesData {
    var mobile_applications: Array<MobileApplication>? = null
    var packages: Array<Package>? = null
    var resources: Array<Resource>? = null
}
