/*
 * Lists downloadable resources and opens the tapped one in a PdfFragment. When its view is
 * created, the fragment registers itself in ResourceManager.listeners and asks DataDownloader to
 * load resources, and pull-to-refresh repeats that request. Each row shows the title and
 * description, and PurchaseManager decides whether the row is locked and wires its subscribe
 * button. The adapter is set up before the first load request is made.
 */
package app.policy

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.Refreshable
import app.data.ResourceManager
import app.data.DataDownloader
import app.football.fragment.FilterableAdapter
import app.football.fragment.RefreshListFragment
import app.data.json.FragmentNavigator
import app.purchase.PurchaseManager
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Resource

class ResourceListFragment : RefreshListFragment<Resource>(), Refreshable {

    override fun onRefresh() {
        DataDownloader.loadResources()

        // The spinner is stopped at once rather than when loading finishes, because loadResources
        // is called here without any callback.
        refresh.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        blankHeader.text = getString(R.string.no_resources)
        blankDescription.text = getString(R.string.no_resources_found)
        val baseActivity = activity
        if (baseActivity != null) {
            baseActivity.setTitle(R.string.resources)

            // setup list adapter
            val resourceAdapter = ResourceAdapter(baseActivity)
            val clickListener = ResourceClickListener(resourceAdapter, baseActivity)
            resourceAdapter.itemClickListener = clickListener
            fab.visibility = View.GONE
            setItemAdapter(baseActivity, resourceAdapter)
        }

        // The fragment is added as a Refreshable so ResourceManager can reach it, and the load is
        // then requested.
        ResourceManager.listeners.add(this)
        DataDownloader.loadResources()
    }

    class ResourceClickListener(private val resourceAdapter: ResourceAdapter,
                                private val baseActivity: FragmentActivity) : FilterableAdapter.OnItemClickListener {

        override fun onItemClick(view: View, position: Int) {
            // A new PdfFragment is created on each tap with the tapped row's Resource and shown in
            // R.id.container with the navigator's animations.
            val fragment = PdfFragment()
            fragment.resource = resourceAdapter.items[position]
            FragmentNavigator.showFragment(baseActivity, fragment, R.id.container, FragmentNavigator.animations)
        }
    }

    class ResourceAdapter(context: Context?) : FilterableAdapter<Resource>(context) {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = View.inflate(context, R.layout.i_res, null)
            return ResourceViewHolder(view)
        }

        internal inner class ResourceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val titleView: TextView
            val descriptionView: TextView
            val lockView: ImageView

            init {
                titleView = view.findViewById(R.id.tv_title)
                descriptionView = view.findViewById(R.id.tv_description)
                lockView = view.findViewById(R.id.iv_lock)

                itemView.setOnClickListener { view ->
                    this@ResourceAdapter.itemClickListener!!.onItemClick(
                        view,
                        adapterPosition
                    )
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            val resource = items[i]

            if (viewHolder is ResourceViewHolder) {
                val holder = viewHolder
                holder.titleView.text = resource.title

                holder.descriptionView.text = resource.description

                // it's locked if not entitled
                val resourceLocked = !PurchaseManager.canAccess(resource)
                // context!! requires that the adapter was built with a non-null context. The row
                // position and click listener are passed along with the locked flag computed from
                // canAccess.
                PurchaseManager.bindSubscribeButton(context!!, viewHolder.itemView, holder.lockView, resourceLocked, i, this.itemClickListener!!)

                // This builds a comma-separated list of package titles. For packages [a, b, c]
                // where b is missing from ResourceManager.packages, the comma after b is still
                // written, giving "A,,C".
                val packages = StringBuilder()

                var count = 0
                if (resource.packages != null) {
                for (packageID in resource.packages!!) {
                    val pack = ResourceManager.packages[packageID]
                    if (pack != null) packages.append(pack.title)
                    // The comma is left out only after the last id, which is tracked by count and
                    // compared with size - 1.
                    if (count != resource.packages!!.size - 1) {
                        packages.append(',')
                    }
                    count++
                }}
            }
        }
    }
}
