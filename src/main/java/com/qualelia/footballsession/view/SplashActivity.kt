/*
 * Decides the first screen. If the launch intent has a deep link with a host and at least one path
 * segment, it logs in with the first segment and routes once the server answers. A failed login
 * clears the stored token, saves preferences and shows the server's message before routing.
 * Without such a link, it routes after two seconds and finishes itself.
 */
package com.qualelia.footballsession.view

import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.ApiClient
import app.data.UserManager
import app.network.api.AccountApi
import com.qualelia.footballplayer.R

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val data = intent.data
        if (data != null && data.host != null && data.pathSegments.isNotEmpty()) {
            val host = data.host
            // The deep link's first path segment is sent as the login pin; a link without one
            // opens like a plain start.
            val pin = data.pathSegments[0]
            if (host != null) {
                val authService: AccountApi = ApiClient.authService
                authService.login(pin, object : ApiClient.ResultListener<Any>() {
                    override fun resultCode(success: Boolean, message: String, code: Int) {
                        if (!success) {
                            UserManager.token = null
                            UserManager.savePreferences()
                            Toast.makeText(this@SplashActivity, message, Toast.LENGTH_SHORT).show()
                        }
                        // Routing happens on success and on failure alike; unlike the delayed
                        // path, this one does not call finish().
                        UserManager.routeToScreen(this@SplashActivity)
                    }
                })
            }
        } else {
            // The posted block runs 2000 ms later on the thread that created the Handler, which is
            // the main thread here.
            Handler().postDelayed({
                UserManager.routeToScreen(this@SplashActivity)
                finish()
            }, 2000)
        }
    }
}
