/*
 * User profile whose name reads back through TextFormat.displayName, whose birthDate is derived
 * from dob, and whose photo is stored as Base64 JPEG text built from a bitmap.
 */
package com.qualelia.footballsession.model

import android.graphics.Bitmap
import android.util.Base64

import app.ui.text.TextFormat

import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Profile {
    var photo_url: String = ""
    /**
     * The stored value stays raw; only reads are formatted, and null stays null.
     */
    var name: String? = null
        get() { return field?.let { TextFormat.displayName(it) } }
    var qualification: String? = null
    var main_club: String? = null
    var fav_team: String = ""
    var cur_club: String = ""
    var preferred_position: String = ""
    var email: String? = null
    var telephone: String? = null
    var dob: Date? = null
    /**
     * Empty when dob is null, otherwise dob in the UK full style, with weekday and month spelled
     * out.
     */
    val birthDate: String
        get() {
            var date: String = ""

            if (dob != null) {
                val format = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                date = format.format(dob)
            }

            return date
        }
    var free_user_package: String = ""
    var goal: String? = null
    var photo: String? = ""
    var marketingOptIn: Boolean = false
    var termsPolicyAgree: Boolean = false
    fun setPhoto(photo: Bitmap?) {
        // A null bitmap clears photo to an empty string, not null.
        this.photo = if (photo==null) ""
        else {
            val byteArrayOutputStream = ByteArrayOutputStream()
            photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // Base64.DEFAULT wraps the output with line breaks.
            Base64.encodeToString(byteArray, Base64.DEFAULT)
        }
    }
}
