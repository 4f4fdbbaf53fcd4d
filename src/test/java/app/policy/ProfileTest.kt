/*
 * Edits the signed-in user's profile through ProfileEditFragment and checks the
 * profile_<email>.json file under filesDir. A successful update saves the new name, club,
 * position, birth date and a photo path, while a refused one brings the saved values back.
 * editProfile gives the server's profile a club before MainActivity starts, waits for the saved
 * file, opens the profile screen and taps the edit action.
 */
package app.policy

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.TestSupport
import app.data.UserManager
import app.football.fragment.OptionsFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val email = "profile@example.com"
    /**
     * This is a getter, so the file is found again from App.appContext on every read.
     */
    private val saved get() = File(App.appContext!!.filesDir, "profile_$email.json")

    /**
     * rows lays the list out again on each call; row 2 holds the name and row 4 the club.
     */
    private fun ProfileEditFragment.field(row: Int) = recyclerView.rows()[row].findViewById<EditText>(R.id.et_value)

    /** Opens the profile from the drawer, in edit mode, once the server's profile is fetched and saved. */
    private fun editProfile(): Pair<MainActivity, ProfileEditFragment> {
        TestSupport.signIn(email, "Jo Saved")
        // The PUT, sent with the session token, sets cur_club on the server, so the fetched
        // profile has a club besides the name.
        OkHttpClient().newCall(Request.Builder().url(TestSupport.server.url() + "/api/rv2/player_profile/")
            .header("Authorization", "Token " + UserManager.token)
            .put(FormBody.Builder().add("cur_club", "Old FC").build()).build()).execute().close()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitFor { saved.exists() }
        val profile = main.openFromDrawer(R.id.navigation_profile) as ProfileEditFragment
        assertEquals(listOf("Jo Saved", "Old FC"), listOf(2, 4).map { profile.field(it).text.toString() })
        profile.editMenuItem.actionView.performClick()
        return main to profile
    }

    @Test
    fun anEditedProfileIsSentAndSaved() {
        val (main, profile) = editProfile()
        profile.field(2).setText("Jo New")
        profile.field(4).setText("New FC")
        val rows = profile.recyclerView.rows()
        rows[3].performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 2 is March, which the dob check below expects.
        date.updateDate(2001, 2, 9)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rows[5].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val options = (main.supportFragmentManager.findFragmentById(R.id.container) as OptionsFragment).view!!.findViewById<ListView>(R.id.list)
        // The first option's text is kept to compare with preferred_position in the saved file.
        val position = options.adapter.getItem(0).toString()
        options.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        // A 40 by 30 RGB PNG built in memory is served for the content URI, so the picked photo
        // has real image bytes.
        val image = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        val uri = Uri.parse("content://media/external/images/media/7")
        shadowOf(main.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(image.toByteArray()) }
        // An interrupted permission request delivers empty arrays.
        profile.onRequestPermissionsResult(1, arrayOf(), IntArray(0))
        rows[0].findViewById<View>(R.id.iv_photo).performClick()
        // The picker intent started by the tap is answered with RESULT_OK and the registered URI.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()

        profile.finishedMenuItem.actionView.performClick()
        // The edit action showing again marks that the update has been answered.
        TestSupport.waitFor { profile.editMenuItem.isVisible }
        val json = JSONObject(saved.readText())
        assertEquals(listOf("Jo New", "New FC", position), listOf("name", "cur_club", "preferred_position").map { json.getString(it) })
        assertTrue(json.getString("dob").startsWith("Mar 9, 2001"))
        assertTrue(json.getString("photo_url").startsWith("/media/photos/"))
    }

    @Test
    fun aFailedUpdateBringsBackTheSavedProfile() {
        val (_, profile) = editProfile()
        profile.field(2).setText("Jo New")
        // A token the server never issued makes the server refuse the update.
        UserManager.token = "expired"
        profile.finishedMenuItem.actionView.performClick()
        TestSupport.waitFor { profile.editMenuItem.isVisible }
        assertEquals("Jo Saved", profile.field(2).text.toString())
    }
}
