/*
 * Holds the session state (app id, token, profile, data name and date) in the "user"
 * SharedPreferences and the profile as JSON in a file, and decides which screen to show. The init
 * block restores this state and creates an app id on first run. Network calls enqueue callbacks
 * that may clear the token on failure and save it, then call routeToScreen, which opens the main
 * or login screen depending on whether a token remains. setProfileFileName must run before
 * loadProfile and saveProfile can use the right file.
 */
package app.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import app.network.api.AccountApi
import app.network.api.PingCallback
import app.network.api.PingDeviceCallback
import app.network.api.ProfileApi
import app.network.api.ProfileGetCallback
import app.purchase.PurchaseManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.Date
import java.util.UUID

object UserManager: Cache<ReportSource> {

    const val TAG = "--UserManager"
    private var preferences: SharedPreferences? = null
    var appId: String? = null
    var token: String? = null
    var profile: Profile = Profile()
    var dataName: String? = null
    var dataDate: Date? = null
    var connected = false

    init {
        // When appContext is null, preferences stays null, nothing is read and every later
        // savePreferences does nothing, though an app id is still generated in memory.
        preferences = App.appContext?.getSharedPreferences("user", Context.MODE_PRIVATE)
        preferences?.apply {
            appId = getString("app.id", null)
            token = getString("user.token", null)
            profile.email = getString("user.email", null)
            profile.name = getString("user.name", null)
            dataName = getString("data.name", null)
            // The -1 default makes dataDate Date(-1), not null, when no date was stored;
            // savePreferences writes -1 for a null date, so a null date reads back as that Date.
            dataDate = Date(getLong("data.date", -1))
        }

        if (appId == null) {
            // First six characters of a random UUID; it is saved at once so the same id is reused
            // on later launches.
            appId =  UUID.randomUUID().toString().substring(0, 6)
            savePreferences()
        }
    }

    private var profileFileName = ""

    fun loadProfile(): Profile? {
        var reader: BufferedReader? = null
        return try {
            val file = File(App.appContext?.filesDir?.path, profileFileName)
            reader = BufferedReader(FileReader(file))
            // On an IO or JSON error the existing profile is kept and null is returned; the
            // reader, if it was opened, is closed in finally.
            profile = GsonBuilder().create().fromJson(reader, Profile::class.java)
            Log.d(TAG, "Profile loading Ok: ")
            profile
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "Profile loading NOT Ok")
            null
        } catch(e: JsonSyntaxException) {
            e.printStackTrace()
            Log.d(TAG, "Profile loading NOT Ok" )
            null
        } finally {
            reader?.close()
        }
    }

    fun saveProfile() {
        val file = File(App.appContext?.filesDir?.path, profileFileName)
        // IOException is not caught here and reaches the caller; use closes the writer either way.
        BufferedWriter(FileWriter(file)).use { writer ->
            GsonBuilder().create().toJson(profile, writer)
            Log.d(TAG, "Profile saving Ok: ")
        }
    }

    fun savePreferences() {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        preferences?.edit()
            ?.putString("app.id", appId)
            ?.putString("user.token", token)
            ?.putString("user.email", profile.email)
            ?.putString("user.name", profile.name)
            ?.putString("data.name", dataName)
            ?.putLong("data.date", dataDate?.time ?: -1)
            ?.apply()
    }

    fun setProfileFileName(fileName: String) {
        this.profileFileName = fileName
        loadProfile()?.also { profile = it }
    }

    /**
     * Device registration and profile fetch are enqueued independently, so their callbacks may
     * arrive in either order; init has already set appId.
     */
    fun fetchPlayerData(context: AppCompatActivity) {
        ApiClient.authService.apply {
            (retrofit.create(AccountApi.AccountService::class.java).registerDevice(appId!!, "PLAYER")
                .enqueue(PingDeviceCallback(this, SessionRefreshCallback(context))))
        }
        ApiClient.profileService.apply {
            retrofit.create(ProfileApi.ProfileService::class.java).get()
                .enqueue(ProfileGetCallback(this, ProfileFetchCallback()))
        }
    }

    /**
     * Keeps and saves the profile the server holds, e.g. the free package given to the player.
     */
    class ProfileFetchCallback: ApiClient.ResultListener<Profile>() {
        override fun resultItem(success: Boolean, message: String, item: Profile?) {
            // The profile is replaced and written to its file before ensureFreeSubscription runs;
            // a failure or a null item leaves the old profile in place.
            if (success && item != null) {
                profile = item
                saveProfile()
                PurchaseManager.ensureFreeSubscription()
            }
        }
    }

    // Opens the main screen when a token is stored, otherwise the login screen.
    fun routeToScreen(activity: Activity) {
        val intent: Intent
        // If the activity is already the target screen, nothing happens; otherwise finish()
        // removes it so Back does not return to it, and AuthActivity.started keeps a second login
        // screen from opening.
        if (token != null) {
            if (activity !is MainActivity) {
                intent = Intent(activity, MainActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }
        } else {
            if (activity !is AuthActivity && !AuthActivity.started) {
                intent = Intent(activity, AuthActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }
        }
    }

    class TokenCheckCallback(private val context: AppCompatActivity): ApiClient.ResultListener<Any>() {
        override fun resultCode(ok: Boolean, message: String, code: Int) {
            if (!ok) {
                // Only 401 clears and saves the token, so routing then opens login; other failures
                // keep the token and route to the main screen.
                if (code == 401) {
                    token = null
                    savePreferences()
                    Toast.makeText(context, "Invalid token.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "No connection...", Toast.LENGTH_SHORT).show()
                }
            }

            routeToScreen(context as Activity)
        }
    }

    class SessionRefreshCallback(private val context: AppCompatActivity): ApiClient.ResultListener<Any>() {
        override fun resultCode(ok: Boolean, message: String, code: Int) {
            // Unlike TokenCheckCallback, every failure except code -1 clears the token.
            if (!ok && code != -1) {
                token = null
                savePreferences()
            }

            routeToScreen(context as Activity)
        }
    }

    class LogoutCallback(private val activity: MainActivity): ApiClient.ResultListener<Any>() {
        override fun resultCode(ok: Boolean, message: String, code: Int) {
            when {
                // Clears the token, profile and data fields in memory and in preferences; the
                // profile file is not rewritten. On failure the user stays signed in.
                ok -> {
                    token = null
                    profile = Profile()
                    dataName = null
                    dataDate = null
                    savePreferences()
                    routeToScreen(activity)
                }
                else -> Toast.makeText(activity, "No connection.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun refreshSession(context: AppCompatActivity) {
        ApiClient.authService.apply {
            (retrofit.create(AccountApi.AccountService::class.java).ping()
                .enqueue(PingCallback(this, TokenCheckCallback(context))))
        }
    }

    fun logout(activity: MainActivity) {
        ApiClient.authService.apply {
            // Passes the app id and LogoutCallback to the auth service's logout.
            logout(appId!!, LogoutCallback(activity))
        }
    }

}
