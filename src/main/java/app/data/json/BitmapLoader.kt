/*
 * Decodes an image from a content Uri at reduced size and turns it upright by its EXIF orientation
 * tag. loadScaledBitmap opens the Uri three times, in order: once to read only the dimensions,
 * once to decode with a sample size picked from them, and once inside rotateBitmapByExif to read
 * the EXIF data. When a rotation applies, the decoded bitmap is recycled and replaced by a rotated
 * copy.
 */
package app.data.json

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.FileNotFoundException
import java.io.InputStream
import kotlin.math.roundToInt

object BitmapLoader {

    fun loadScaledBitmap(context: Context, uri: Uri?): Bitmap? {
        // A null Uri gives null without touching the content resolver.
        if (uri == null) return null
        var inputStream: InputStream?
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        inputStream = context.contentResolver.openInputStream(uri)
        // Decode the dimensions of your image
        inputStream.use {
            BitmapFactory.decodeStream(inputStream, null, options)
        }
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth
        // scale stays 1 for images no larger than 1024 on either side.
        var scale = 1
        val maxWidth = 1024
        val maxHeight = 1024
        val maxPixels = 2 * maxWidth * maxHeight
        val currentPixels = (imageWidth * imageHeight).toFloat()
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            // Calculate ratios of height and width to requested height and width
            val heightRatio = (imageHeight.toFloat() / maxHeight.toFloat()).roundToInt()
            // Each ratio is rounded to the nearest whole number and the smaller one is the
            // starting scale; for example, 3000x1100 gives ratios 1 and 3, so scale starts at 1.
            val widthRatio = (imageWidth.toFloat() / maxWidth.toFloat()).roundToInt()
            // Choose the smallest ratio as inSampleSize value
            scale = if (heightRatio < widthRatio) heightRatio else widthRatio
            // Keep scaling bitmap until if its resolution is smaller than given pixels
            while (currentPixels / (scale * scale) > maxPixels) {
                // Continuing that example, 3,300,000 pixels exceed the 2,097,152 limit, so scale
                // rises to 2 and 825,000 pixels pass.
                scale++
            }
        }
        options.inSampleSize = scale
        // The second pass decodes real pixels with the chosen sample size, from a fresh stream
        // because the first one was consumed and closed.
        options.inJustDecodeBounds = false
        inputStream = context.contentResolver.openInputStream(uri)
        var bitmap: Bitmap? = null
        inputStream.use {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            bitmap = rotateBitmapByExif(context, bitmap, uri)
        }
        return bitmap
    }

    @Throws(FileNotFoundException::class)
    fun rotateBitmapByExif(context: Context, bitmap: Bitmap?, uri: Uri): Bitmap? {
        var modifiedBm = bitmap
        // If the Uri cannot be reopened, the bitmap comes back unrotated; any orientation other
        // than 90, 180 or 270, including mirrored ones, also leaves it as it is.
        val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return bitmap
        inputStream.use {
            val exif = ExifInterface(inputStream)
            val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            modifiedBm = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270f)
                else -> bitmap
            }
            return modifiedBm
        }
    }

    private fun rotateBitmap(bitmap: Bitmap?, degrees: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        val rotatedImg = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // The source is recycled after copying, so callers must use only the returned bitmap.
        bitmap.recycle()
        return rotatedImg
    }
}
