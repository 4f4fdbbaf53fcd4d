package com.qualelia.footballsession.view.auth_screen

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.auth.ui.EmailFragment
import app.data.json.FragmentNavigator
import app.data.json.LifecycleScreenTracker
import com.qualelia.footballplayer.R

class AuthActivity : AppCompatActivity() {
    private val screenTracker = LifecycleScreenTracker(this)
    private var duplicate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        FragmentNavigator.replaceAllFragments(this, EmailFragment(), R.id.container)
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(screenTracker)
    }

    /**
     * Every key press is reported as unhandled, and the superclass handling is never invoked.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        // Another instance is already started: close this one, and leave the flag to that one
        duplicate = started
        if (started) finish()
        started = true
        // Registered on every start, and unregistered on every stop.
        supportFragmentManager.registerFragmentLifecycleCallbacks(screenTracker, false)
    }

    override fun onStop() {
        super.onStop()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(screenTracker)
        if (!duplicate) started = false
    }

    companion object {
        /**
         * Shared by all instances: true from onStart until onStop of the running one; a second
         * instance that closes itself on start leaves it as it is.
         */
        var started = false
    }
}
