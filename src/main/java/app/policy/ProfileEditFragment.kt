/*
 * Shows the profile held in UserManager as a form list, with a menu that switches it between
 * viewing and editing and then sends the changes to the server. onViewCreated first resolves the
 * localized field labels, which double as the keys that formAdapter.findItem looks up, then builds
 * the form items and the adapter. The menu handler for update copies form values into the shared
 * profile object, shows a blocking progress dialog and calls ApiClient. Its callback restores view
 * mode and either saves the profile or reloads it and rebuilds the form. Because the label fields
 * are lateinit, onViewCreated must run before buildFormFields or either menu action.
 */
package app.policy

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.data.ApiClient
import app.data.FootballDataManager
import app.data.UserManager
import app.data.json.FragmentImagePicker
import app.data.json.FragmentNavigator
import app.data.json.KeyboardHelper
import app.football.fragment.BaseListFragment
import app.football.fragment.FormAdapter
import app.football.fragment.FormItem
import app.football.fragment.FormListener
import app.football.fragment.StateHolder
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.MainActivity
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class ProfileEditFragment : BaseListFragment<FormItem>(), FormListener {
    private lateinit var formAdapter: FormAdapter
    lateinit var editMenuItem: MenuItem
    lateinit var finishedMenuItem: MenuItem
    private lateinit var imagePicker: FragmentImagePicker
    /**
     * These label strings serve both as row captions and as lookup keys for findItem, so two
     * labels with the same text would make findItem unable to tell those rows apart.
     */
    private lateinit var PHOTO: String
    private lateinit var INFO: String
    private lateinit var NAME: String
    private lateinit var BIRTHDATE: String
    private lateinit var CUR_CLUB: String
    private lateinit var PREFERRED_POSITION: String

    /**
     * The edit action only flips menu visibility and the adapter's edit mode; the update action
     * writes the form into the profile and submits it; any other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.profile_edit) {
            editMenuItem.isVisible = false
            finishedMenuItem.isVisible = true
            formAdapter.setEditMode(true)
            formAdapter.notifyDataSetChanged()
            return true
        } else if (item.itemId == R.id.profile_update) {
            // This is the shared profile object, changed in place before the server answers, which
            // is why the failure path below has to reload it.
            val profile = UserManager.profile
            val photoField = formAdapter.findItem(PHOTO)
            // The photo is replaced only when the picker holds a bitmap; otherwise the current
            // photo stays.
            photoField?.imagePicker?.bitmap?.also { profile.setPhoto(it) }
            // A missing name row sets name to null, while a missing club or position row falls
            // back to an empty string.
            profile.name  = formAdapter.findItem(NAME)?.value
            profile.cur_club = formAdapter.findItem(CUR_CLUB)?.value ?: ""
            profile.preferred_position  = formAdapter.findItem(PREFERRED_POSITION)?.value ?: ""
            try {
                formAdapter.findItem(BIRTHDATE)?.value?.also {
                    // Birthdate text must match the full-style UK date format; text that does not
                    // parse clears dob to null rather than keeping the previous date.
                    val df: DateFormat = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                    profile.dob = df.parse(it)
                }
            } catch (e: ParseException) {
                profile.dob = null
                e.printStackTrace ()
            }
            //notify server to update
            val context = activity as MainActivity

            // Dailog
            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The indeterminate spinner in a non-cancelable dialog blocks the screen until the
            // server callback dismisses it.
            val progressBar = ProgressBar(context)
            with(progressBar) {
                isIndeterminate = true
                setLayoutParams(layoutParams)
            }

            val layout = LinearLayout(context)
            layout.addView(progressBar)

            val alertBuilder = AlertDialog.Builder(context)
            with(alertBuilder) {
                setCancelable(false)
                setView(layout)
            }
            val dialog = alertBuilder.create()
            with(dialog) {
                // The title feature is requested before show(), and the transparent window
                // background leaves only the spinner visible.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                show()
            }

            ApiClient.profileService
                    .updateProfile(profile, object : ApiClient.ResultListener<Profile>() {
                        // Whatever the outcome, the callback hides the keyboard, closes the dialog
                        // and returns the form to view mode.
                        override fun resultItem(success: Boolean, message: String, item: Profile?) {
                            KeyboardHelper.hideKeyboard(activity)
                            dialog.dismiss()

                            finishedMenuItem.isVisible = false
                            editMenuItem.isVisible = true
                            formAdapter.setEditMode(false)
                            formAdapter.notifyDataSetChanged()

                            if (success) {
                                // On success only photo_url is taken from the server's reply;
                                // every other field keeps the local edits, which are then
                                // persisted.
                                item?.photo_url?.also { UserManager.profile.photo_url = it }
                                UserManager.saveProfile()
                            } else {
                                // On failure the local edits are discarded by reloading the stored
                                // profile and rebuilding the rows from it.
                                UserManager.loadProfile()
                                formAdapter.items = buildFormFields(UserManager.profile)
                                formAdapter.notifyDataSetChanged()
                            }
                        }
                    })
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.profile_menu, menu)
        editMenuItem = menu.findItem(R.id.profile_edit)
        finishedMenuItem = menu.findItem(R.id.profile_update)
        // Visibility follows the adapter's edit mode, so a menu that is recreated shows the
        // correct action.
        editMenuItem.isVisible = !formAdapter.isEditMode()
        finishedMenuItem.isVisible = formAdapter.isEditMode()
        // Each custom action view gets its own click listener that routes back into
        // onOptionsItemSelected, because taps on an action view are delivered to that view.
        editMenuItem.actionView.setOnClickListener(MenuClickListener(BUTTON_EDIT, this))
        finishedMenuItem.actionView.setOnClickListener(MenuClickListener(BUTTON_UPDATE, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        imagePicker = FragmentImagePicker(activity as MainActivity, this)
        PHOTO = getString(R.string.profile_photo_label)
        INFO = getString(R.string.profile_info_label)
        NAME = getString(R.string.profile_name_label)
        BIRTHDATE = getString(R.string.profile_birth_label)
        CUR_CLUB = getString(R.string.profile_current_club_label)
        PREFERRED_POSITION = getString(R.string.profile_preferred_position_label)
        // The shared floating action button from the base list screen is hidden on this form.
        fab.visibility = View.GONE
        val holder = activity
        if (holder != null) {
            holder.title = context?.getString(R.string.profile)
            val profile = UserManager.profile
            val formItems = buildFormFields(profile)
            formAdapter = FormAdapter(holder, formItems, this, false)
            setItemAdapter(holder, formAdapter, false, false)
            // A maximum of zero for view type 0 disables pooling for that type, so those rows are
            // always bound to a freshly created holder.
            recyclerView.recycledViewPool.setMaxRecycledViews(0,0)
        }
        // The base class's scroll listener is detached, so scrolling this form does not trigger
        // it.
        recyclerView.removeOnScrollListener(scrollListener)
    }

    /**
     * Returns six rows in a fixed order (photo, info, name, birthdate, club, position), each
     * seeded from the given profile and keyed by its label string. The update handler later reads
     * them back through these labels.
     */
    fun buildFormFields(profile: Profile): MutableList<FormItem> {
        val formItems = ArrayList<FormItem>()
        val photoItem = FormItem(5, null, PHOTO, false,
                null, null, null, null, false,     null, imagePicker, profile.photo_url, null)
        val infoItem = FormItem(7, null, INFO, false,
                null, null, null, null, false, null, null, null, null)
        val nameField:FormItem = FormItem(0, null, NAME, false,
                profile.name, context?.getString(R.string.name_required), null, null, true,
                null, null, null, null)
        val dobField = FormItem(4, null, BIRTHDATE, false,
                profile.birthDate, context?.getString(R.string.profile_date_hint), null, null, false,
                null, null, null, null)
        val clubField:FormItem = FormItem(0, null, CUR_CLUB, false,
                profile.cur_club, context?.getString(R.string.profile_current_club_label), null, null, false,
                null, null, null, null)
        // The position row is given the position list from FootballDataManager.selfReportType
        // along with a hint converted to upper case in the default locale.
        val positionField = FormItem(1, context?.getString(R.string.select_position) , PREFERRED_POSITION,
                false, profile.preferred_position, context?.getString(R.string.select_position)?.toUpperCase(Locale.getDefault()), FootballDataManager.selfReportType.positions_,
                null, false, null, null, null, null)

        formItems.add(photoItem)
        formItems.add(infoItem)
        formItems.add(nameField)
        formItems.add(dobField)
        formItems.add(clubField)
        formItems.add(positionField)
        return formItems
    }

    /**
     * Results from the camera or gallery are forwarded to the image picker, which fills the photo
     * row's bitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imagePicker.onRequestPermissionsResult(permissions, grantResults)
    }

    override fun navigateTo(childFragment: Fragment) {
        // Every screen the form opens is handed to FragmentNavigator with this fragment as its
        // parent.
        FragmentNavigator.switchFragment(activity as MainActivity, childFragment, this)
    }

    override fun onUserVisibilityChanged(visible: Boolean) {
    }

    /**
     * When loading ends, the title is reset and the rows are redrawn; a change to the loading
     * state does nothing.
     */
    override fun onLoadingStateChanged(isLoading: Boolean) {
        if (!isLoading) {
            val holder = activity
            holder?.title = context?.getString(R.string.profile)
            formAdapter.notifyDataSetChanged()
        }
    }

    override fun getEventText(formItem: StateHolder): String? {
        return null
    }

    /**
     * Only Position values are kept, stored as their toString text in the row at the event's
     * index; the update action then reads that text back as preferred_position.
     */
    override fun onFormEvent(stateHolder: StateHolder) {
        if (stateHolder.value is Position) {
            val formItem = adapter?.getItem(stateHolder.index)
            formItem?.value = stateHolder.value.toString()
        }
    }

    /**
     * Translates an action-view click into the matching menu item, so both tap paths share one
     * handler.
     */
    private class MenuClickListener(private val which: Int, private val fragment: ProfileEditFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            when (which) {
                BUTTON_EDIT -> fragment.onOptionsItemSelected(fragment.editMenuItem)
                BUTTON_UPDATE -> fragment.onOptionsItemSelected(fragment.finishedMenuItem)
            }
        }
    }
    companion object {
        private const val BUTTON_EDIT = 0
        private const val BUTTON_UPDATE = 1
    }
}
