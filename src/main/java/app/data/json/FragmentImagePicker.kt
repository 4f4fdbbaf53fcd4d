/*
 * Turns image-request results delivered to a fragment into a scaled, upright bitmap through
 * BitmapLoader, keeps it in bitmap and reports the outcome to callback. The host fragment must
 * forward onActivityResult. For camera results, imageUri must already point at the captured file,
 * because loadImageFromUri decodes whatever it holds. Permission checks only log their outcome.
 */
package app.data.json

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class FragmentImagePicker(private val activity: Activity, private val fragment: Fragment) {

    /**
     * When this is null the image still loads, but nobody is notified.
     */
    var callback: ImageCallback? = null

    /**
     * Read by loadImageFromUri for TAKE_IMAGE results and for picks that return no data Uri; a
     * null value makes the load fail.
     */
    var imageUri: Uri? = null
    var bitmap: Bitmap? = null
        private set

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other result code, such as a cancel, is ignored and no callback fires.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE) {
                loadImageFromIntent(data!!)
            }
            if (requestCode == TAKE_IMAGE) {
                loadImageFromUri()
            }
            // A picker result with a data Uri loads that Uri; otherwise it falls back to imageUri.
            if (requestCode == PICK_IMAGE) {
                if (data != null && data.data != null) {
                    // Handle image from the content provider
                    loadImageFromIntent(data)
                } else {
                    // Handle image storage provider
                    loadImageFromUri()
                }
            }
        }
    }

    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + " was " + grantResults[0])
        } else {
            // An interrupted request delivers empty arrays.
            Log.v(TAG, "Permission: " + permissions.firstOrNull() + " was not " + grantResults.firstOrNull())
        }
    }

    /**
     * onImageLoaded is called once: (true, bitmap) on success, else (false, null).
     */
    fun loadImageFromIntent(intent: Intent) {
        Log.d("Rowan", "Loading requested image")
        bitmap = BitmapLoader.loadScaledBitmap(activity, intent.data)
        bitmap?.let { callback?.onImageLoaded(true, it) } ?: callback?.onImageLoaded(false, null)
    }

    /**
     * Loads and scales image from Camera.
     */
    fun loadImageFromUri() {
        bitmap = BitmapLoader.loadScaledBitmap(activity, imageUri)
        bitmap?.let { callback?.onImageLoaded(true, it) } ?: callback?.onImageLoaded(false, null)
    }

    /**
     * Opens the system image picker; the host fragment forwards the result to onActivityResult.
     */
    fun pickImage() {
        fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
    }

    /**
     * Logs the granted or denied message and returns whether every listed permission is held.
     */
    fun hasAllPermissions(permissions: Array<String>, granted: String, denied: String): Boolean {
        val hasPermissions = hasPermissions(activity, *permissions)
        Log.v(TAG, if (hasPermissions) granted else denied)
        return hasPermissions
    }

    /**
     * In the base class onImageLoaded throws NullPointerException, so each subclass used with this
     * picker has to override it; onReset and onCancelled do nothing by default, and nothing in
     * this class calls them.
     */
    open class ImageCallback {

        open fun onImageLoaded(success: Boolean, bitmap: Bitmap?) {
            throw NullPointerException()
        }

        open fun onReset() {

        }

        open fun onCancelled() {

        }
    }

    companion object {
        val TAG: String = FragmentImagePicker::class.java.simpleName

        /**
         * Request codes matched in onActivityResult; of these, only PICK_IMAGE is started from
         * this class.
         */
        const val CAPTURE_IMAGE = 1
        const val TAKE_IMAGE = 2
        const val PICK_IMAGE = 3

        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            // A null context or an empty permission list counts as having every permission.
            if (context != null) {
                for (permission in permissions) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false
                    }
                }
            }
            return true
        }
    }
}
