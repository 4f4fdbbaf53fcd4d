/*
 * Parses a JSON payload into id-keyed maps of applications, packages and resources, links each
 * resource to its package and application objects, and pushes the player list to listeners. The
 * maps persist across calls, so a later payload adds or replaces entries by pk without clearing
 * earlier ones.
 */
package app.data

import android.util.Log
import app.policy.ResourceListFragment
import app.purchase.PurchaseManager
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.model.MobileApplication
import com.qualelia.footballsession.model.Package
import com.qualelia.footballsession.model.Resource
import com.qualelia.footballsession.model.ResourcesData
import java.util.TreeMap

object ResourceManager: DataListener {
    
    private val resourcesById = TreeMap<Int, Resource>()
    private val applicationsById = TreeMap<Int, MobileApplication>()
    private val packagesById = TreeMap<Int, Package>()
    val packages get() = packagesById
    val listeners = mutableListOf<Refreshable>()

    fun getPlayerResources(): List<Resource> {
        val resources = mutableListOf<Resource>()
        // A resource linked to two applications titled Player is added once per match, so it
        // appears twice in the result; its unlocked flag is refreshed from PurchaseManager on
        // every call.
        resourcesById.forEach { (_, resource) ->
            resource.applications_.forEach { application ->
                if (application.title == "Player") {
                    resource.unlocked = PurchaseManager.canAccess(resource)
                    resources.add(resource)
                }
            }
        }
        return resources.sorted()
    }
    
    override fun loadResources(json: String) = try {
        val data = GsonBuilder().create().fromJson(json, ResourcesData::class.java)

        data.mobile_applications?.forEach { 
            applicationsById[it.pk] = it
        }
        data.packages?.forEach {  
            packagesById[it.pk] = it
        }
        // Runs after the other two maps are filled; a package or application id missing from them
        // throws, the outer catch logs it, and the listeners are not updated.
        data.resources?.forEach { 
            resourcesById[it.pk] = it
            it.packages?.forEach { pkId ->
                it.packages_.add(packagesById[pkId]!!)
            }
            it.applications?.forEach { mkId ->
                it.applications_.add(applicationsById[mkId]!!)
            }
        }

        Log.d("--ResourceManager", "[[ Res Data Resource : " + data.resources?.size)
        Log.d("--ResourceManager", "[[ Res Data MobileApplication : " + data.mobile_applications?.size)
        Log.d("--ResourceManager", "[[ Res Data Package : " + data.packages?.size)

        // Each listener is cast to ResourceListFragment, so any other Refreshable throws into the
        // catch; every listener gets its own freshly built list.
        listeners.forEach { listener ->

            val list = getPlayerResources().toMutableList()

            (listener as ResourceListFragment).apply {
                adapter?.apply { items = list }
                adapter?.apply { notifyDataSetChanged() }
    
                updateBlankState() 
            }
        }
    } catch (e: Exception) {
        Log.d("--ResourceManager", "[[ Res Data Loading ERROR : " + e.localizedMessage)
        e.printStackTrace()
    }
}
