/*
 * A downloadable item linked to packages and applications by id. Ordering ignores case and treats
 * a null title as empty.
 */
package com.qualelia.footballsession.model

/**
 * packages and applications are id lists from JSON; the underscored lists hold the resolved
 * objects. unlocked is set by ResourceManager. Ordered by title.
 */
class Resource : Comparable<Resource> {
    var pk: Int = 0
    var title: String? = null
    var description: String? = null
    var file: String? = null
    var packages: List<Int>? = null
    var applications: List<Int>? = null
    var packages_: MutableList<Package> = mutableListOf()
    var applications_: MutableList<MobileApplication> = mutableListOf()
    var unlocked: Boolean = false

    override fun compareTo(other: Resource): Int {
        // For example, "apple" sorts before "Banana", and a resource with no title sorts first.
        return title.orEmpty().compareTo(other.title.orEmpty(), ignoreCase = true)
    }
}
