/*
 * Saves and loads Gson-serialized objects as "<name>.json" files in folders under the app's files
 * directory. writeToCache writes one object per file, and readFromCache parses every file in a
 * folder back into a list. Both register the same DateTypeAdapter, so dates read back in the
 * format they were written. deleteFile removes one entry by the same "<id>.json" naming.
 * BackgroundTask runs a listener's sync on an AsyncTask worker thread.
 */
package app.data

import android.os.AsyncTask
import android.util.Log
import app.data.json.DateTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.qualelia.footballsession.view.App
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.ArrayList
import java.util.Date

class DiskCache<T>(private val tag: String) : Cache<T> {

    /**
     * Fixed for every instance; the constructor tag only labels the per-item lines in
     * readFromCache.
     */
    private val logTag = "--DiskManager"

    /**
     * Returns the result of File.delete for the first exact "$id.json" match, or false when the
     * folder is missing (listFiles gives null) or nothing matches.
     */
    fun deleteFile(folder: String, id: String): Boolean {
        val directory = File(App.appContext?.filesDir?.path, folder)
        val children = directory.listFiles()
        if (children != null) {
            for (child in children) {
                if (child.name == "$id.json")
                    try {
                        Log.d("DELETE-0", "DELETING... ${child.name}")
                        return child.delete()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
            }
        }
        return false
    }

    /**
     * The ".json" suffix is added here, so passing the same name to deleteFile as id removes this
     * file. An existing file of that name is replaced, because FileWriter truncates it.
     */
    fun writeToCache(source: T, path: String, filename: String) {
        val directory = File(App.appContext?.filesDir?.path, path)
        if (!directory.exists()) {
            val mkdirs = directory.mkdirs()
            Log.d(logTag, "writeDataToCache: Data cache directory made? $mkdirs")
        }
        val file = File(directory, "$filename.json")
        // Opened outside the try, so a failure to open the file propagates to the caller instead
        // of being logged.
        val fw = FileWriter(file)
        val bw = BufferedWriter(fw)
        try {
            val gson = GsonBuilder()
            gson.registerTypeAdapter(Date::class.java, DateTypeAdapter())
            gson.create().toJson(source, bw)
            Log.d(logTag, "~~$filename saving Ok")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(logTag, "~~$filename saving NOT Ok")
        } finally {
            bw.flush()
            bw.close()
        }
    }

    /**
     * Parses every file in the folder as type. Unreadable or malformed files are skipped, so the list
     * can be shorter than the file count. Creates the folder, giving an empty list on first use.
     */
    fun readFromCache(type: Class<T>, path: String): List<T> {
        val items = ArrayList<T>()
        val directory = File(App.appContext?.filesDir?.path, path)
        if (!directory.exists())
            directory.mkdirs()
        val children = directory.listFiles()
        if (children != null) {
            // Files are read in listFiles order, which is unspecified, and every file in the
            // folder is parsed, whatever its name.
            for (child in children) {
                var br: BufferedReader? = null
                try {
                    br = BufferedReader(FileReader(child))
                    val gson = GsonBuilder()
                    gson.registerTypeAdapter(Date::class.java, DateTypeAdapter())
                    val item = gson.create().fromJson(br, type)
                    items.add(item)
                    // Logs the whole list gathered so far on every successful item.
                    Log.d(logTag, "~~$tag item loading Ok" + items.toString())
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.d(logTag, "~~$tag item loading NOT Ok")
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    Log.d(logTag, "~~$tag item loading NOT Ok")
                } finally {
                    // br stays null if FileReader threw, hence the safe call.
                    br?.close()
                }
            }
        }
        return items
    }

    /**
     * Runs the listener's sync off the main thread. The "" result carries no meaning.
     */
    class BackgroundTask(private val listener: DiskCache.BackgroundTask.Listener) : AsyncTask<Void, Any, Any>() {
        /**
         * Cancellation is checked only before sync starts; a running sync is not interrupted.
         */
        override fun doInBackground(vararg param: Void?): Any? {
            if (!isCancelled) {
                listener.sync()
            }
            return ""
        }

        /**
         * Adds no members; sync comes from LoadCallback.
         */
        interface Listener : LoadCallback {

        }
    }
}
