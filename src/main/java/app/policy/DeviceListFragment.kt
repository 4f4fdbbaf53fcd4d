/*
 * Shows the player's devices in a refreshable list and lets the user log one of them out. Devices
 * are fetched from the account service when the fragment is created and on every pull-to-refresh.
 * The result is sorted and handed to the adapter, and then the blank state and the refresh spinner
 * are updated. Tapping a row opens a confirmation dialog built in code. Confirming calls logout
 * with that row's app_id and, on success, reloads the list through the same fetch. The adapter
 * marks the row whose app_id matches UserManager.appId as the current device.
 */
package app.policy

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiClient
import app.data.UserManager
import app.football.fragment.FilterableAdapter
import app.football.fragment.RefreshListFragment
import app.network.api.DevicesCallback
import app.network.api.AccountApi.AccountService
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Device
import java.text.SimpleDateFormat
import java.util.Locale

class DeviceListFragment : RefreshListFragment<Device>() {

    override fun onRefresh() {
        loadDevices()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before onViewCreated has set an adapter, so a response that arrives that early
        // only updates the blank state and is dropped by the adapter null check in the listener.
        loadDevices()
        updateBlankState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hangingText.visibility = View.VISIBLE
        hangingText.text = getString(R.string.drawer_device_help_text)
        blankHeader.text = getString(R.string.no_devices)
        blankDescription.text = getString(R.string.no_devices_found)

        val baseActivity = activity
        if (baseActivity != null) {
            baseActivity.setTitle(R.string.devices)

            // setup list adapter
            val adapter = DeviceAdapter(baseActivity)
            // The listener keeps the adapter so it can turn the tapped position into a Device, and
            // keeps the fragment so it can call loadDevices after a successful logout.
            val clickListener = DeviceLogoutListener(adapter, baseActivity, this)
            adapter.itemClickListener = clickListener
            // The add button is hidden because devices are only listed and logged out here.
            fab.visibility = View.GONE
            setItemAdapter(baseActivity, adapter)
        }
    }

    /**
     * The request is asynchronous because enqueue returns at once. The outcome comes back through
     * resultItem on the listener that is wrapped in DevicesCallback, and the refresh spinner is
     * stopped there.
     */
    private fun loadDevices() {
        val auth = ApiClient.authService
        val listener = object : ApiClient.ResultListener<Array<Device>>() {
            override fun resultItem(
                success: Boolean,
                message: String,
                devices: Array<Device>?
            ) {
                // Items are replaced only when the call succeeded, an array came back and the
                // adapter exists; otherwise the current rows stay. sort() uses Device's natural
                // ordering, so Device must be Comparable.
                if (success && devices != null && this@DeviceListFragment.adapter != null) {
                    this@DeviceListFragment.adapter!!.submitItems(devices.toMutableList().apply { sort() })
                }

                // This runs after both success and failure, so the spinner always stops and the
                // blank view is re-evaluated against the current items.
                updateBlankState()
                refresh.isRefreshing = false
            }
        }

        // A new AccountService proxy is created from the auth Retrofit instance on every load.
        auth.retrofit.create<AccountService>(AccountService::class.java).getDevices("PLAYER")
            .enqueue(DevicesCallback(auth, listener))
    }

    @SuppressLint("InflateParams")
    class DeviceLogoutListener(
        private val deviceAdapter: DeviceAdapter,
        private val baseActivity: FragmentActivity,
        private val deviceListFragment: DeviceListFragment
    ) :
        FilterableAdapter.OnItemClickListener {

        /**
         * The dialog is rebuilt on each tap. The padding is 16dp converted to pixels, so at
         * density 2.0 Math.round(32.0) gives 32 px on every side of both texts.
         */
        override fun onItemClick(view: View, position: Int) {

            val context = baseActivity
            val res = context.resources
            val density = res.displayMetrics.density
            val padding = Math.round(16 * density)

            val titleText = TextView(context)
            titleText.text = "Log out selected device?"
            titleText.textSize = 20.0f
            titleText.setTypeface(titleText.typeface, Typeface.BOLD_ITALIC)
            titleText.setPadding(padding, padding, padding, padding)

            val bodyText = TextView(context)
            bodyText.text = "Do you want to log out this device?"
            bodyText.textSize = 16.0f
            bodyText.setPadding(padding, padding, padding, padding)

            val dialogView = LinearLayout(context)
            dialogView.orientation = LinearLayout.VERTICAL
            dialogView.addView(titleText)
            dialogView.addView(bodyText)

            val dialog = AlertDialog.Builder(context)

            dialog.setView(dialogView)
            // Back and outside touches do not close the dialog, so only Logout or Cancel can end
            // it.
            dialog.setCancelable(false)
            dialog.setPositiveButton(
                R.string.logout,
                DialogInterface.OnClickListener { dialogInterface, i ->
                    val auth = ApiClient.authService
                    val logoutListener = object : ApiClient.ResultListener<Any>() {
                        override fun resultCode(
                            success: Boolean,
                            message: String,
                            code: Int
                        ) {
                            // The list is reloaded only on success, while the toast shows the
                            // returned message in both cases.
                            if (success) {
                                // reload the devices
                                deviceListFragment.loadDevices()
                            }
                            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The tapped position is resolved to a device only when the user confirms, and
                    // its app_id is what gets logged out.
                    auth.logout(deviceAdapter.getItem(position).app_id, logoutListener)
                    dialogInterface.dismiss()
                })
            // The empty handler still closes the dialog, because AlertDialog buttons dismiss it by
            // default.
            dialog.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ -> })
            dialog.show()
        }
    }


    /**
     * A RecyclerView adapter over FilterableAdapter that shows one row per Device using the
     * i_device layout.
     */
    class DeviceAdapter @SuppressLint("SimpleDateFormat")
    constructor(context: Context?) : FilterableAdapter<Device>(context) {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {

            val view = View.inflate(context, R.layout.i_device, null)
            return DeviceViewHolder(view)
        }

        internal inner class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val titleView: TextView
            val lastUpdateView: TextView
            val currentView: TextView // device app is on this device

            init {
                titleView = view.findViewById(R.id.tv_title)
                lastUpdateView = view.findViewById(R.id.tv_last_update)
                currentView = view.findViewById(R.id.tv_current)

                // itemClickListener must be set before any row is tapped, because the !! throws
                // otherwise. DeviceListFragment sets it in onViewCreated before attaching the
                // adapter.
                itemView.setOnClickListener { view ->
                    this@DeviceAdapter.itemClickListener!!.onItemClick(
                        view,
                        adapterPosition
                    )
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            val device = items[i]

            if (viewHolder is DeviceViewHolder) {
                val holder = viewHolder
                holder.titleView.text = device.title
                // The formatter is created on every bind and uses a long date, a short time and a
                // fixed UK locale, so the text does not follow the device locale.
                val sdf = SimpleDateFormat.getDateTimeInstance(
                    SimpleDateFormat.LONG,
                    SimpleDateFormat.SHORT,
                    Locale.UK
                )
                holder.lastUpdateView.text = sdf.format(device.updated_at)
                // The current-device marker is shown only for the row whose app_id equals
                // UserManager.appId. INVISIBLE keeps its space so all rows keep the same layout.
                if (UserManager.appId == device.app_id) {
                    holder.currentView.visibility = View.VISIBLE
                } else {
                    holder.currentView.visibility = View.INVISIBLE
                }
            }
        }
    }
}
