/*
 * Stores the application context in a shared static field when the application starts; the field
 * stays null until onCreate runs.
 */
package com.qualelia.footballsession.view

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

class App : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
    }

    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext
    }
}
