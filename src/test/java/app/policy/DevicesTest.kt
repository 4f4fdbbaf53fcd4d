/*
 * Signs one user in on this app and, through signInOn, under a second app id, then checks the
 * devices screen. The newer device is listed first, tv_current shows only on this app's row, and
 * logging the other device out from its row's dialog leaves one row and a toast.
 */
package app.policy

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.TestSupport
import app.data.UserManager
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DevicesTest {

    /** Signs the same user in on another device, as that device's app would. */
    private fun signInOn(email: String, appId: String) {
        val base = TestSupport.server.url() + "/api/rv2/login/"
        val client = OkHttpClient()
        // The POST asks for a PIN for the other app id and the GET trades it in, which registers
        // that app id as a second device; both replies are closed unread.
        client.newCall(Request.Builder().url(base).post(FormBody.Builder().add("email", email)
            .add("app_id", appId).add("application", "PLAYER").build()).build()).execute().close()
        client.newCall(Request.Builder().url(base + "?pin=" + TestSupport.server.pinFor(email) +
            "&app_id=" + appId + "&device=Tablet&application=PLAYER").build()).execute().close()
    }

    @Test
    fun devicesAreListedNewestFirstAndAnotherOneCanBeLoggedOut() {
        val email = "devices@example.com"
        TestSupport.signIn(email)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sleeping over a second puts the other sign-in at least a second after this one.
        Thread.sleep(1100)
        signInOn(email, "other1")
        val devices = main.openFromDrawer(R.id.navigation_devices) as DeviceListFragment
        // The list fills from the server, so the count is awaited before the rows are read.
        TestSupport.waitFor { devices.adapter!!.itemCount == 2 }
        assertEquals(listOf("other1", UserManager.appId), devices.adapter!!.items.map { it.app_id })
        val rows = devices.recyclerView.rows()
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.tv_current).visibility })

        rows[0].performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { devices.adapter!!.itemCount == 1 }
        assertEquals(UserManager.appId, devices.adapter!!.items[0].app_id)
        assertEquals("Device logged out", ShadowToast.getTextOfLatestToast())
    }
}
