package app.data

import android.util.Log
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.view.App
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.GZIPInputStream

/**
 * Holds the Retrofit client for the media host (the system property footballplayer.media.url
 * replaces its address, e.g. with a local stand-in); `init` runs on first access, so
 * App.appContext must already be set or it throws NullPointerException.
 */
object DataDownloader {

    lateinit var api: Retrofit

    init {
        val gson = GsonBuilder().apply { setLenient() }.create()

        val okHttpClient = OkHttpClient().newBuilder()
                .cache(Cache(App.appContext?.cacheDir ?: throw NullPointerException(), 2097152))
                .build()
        api = Retrofit.Builder()
                .baseUrl(System.getProperty("footballplayer.media.url", "https://media.example"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
    }

    fun loadDatas() {
        download("datas_player_en_v001.json", FootballDataManager, false)
    }

    fun loadResources() {
        download("res_player_en_v001.json", ResourceManager, true)
    }

    /**
     * Reads the unzipped file that download writes to cacheDir under the same name; without it,
     * the copy bundled in assets is parsed instead.
     */
    fun loadCachedDatas() {
        val cachedFile = File(App.appContext?.cacheDir, "datas_player_en_v001.json")
        val input = if (cachedFile.exists()) FileInputStream(cachedFile)
        else App.appContext?.assets?.open("datas_player_en_v001.json") ?: throw NullPointerException()
        Log.d("-----", if (cachedFile.exists()) "Reading downloaded data from disk..." else "Reading default data...")
        input.use({
            BufferedReader(InputStreamReader(it)).use({
                val sb = StringBuilder()
                var line = it.readLine()
                while (line != null) {
                    sb.append(line)
                    line = it.readLine()
                }
                Log.d("-----", "Reading data DONE: ${sb.length}")
                Log.d("-----", sb.toString())
                FootballDataManager.parseJson(sb.toString())
            })
        })
    }

    /**
     * Requests "<filename>.gz" and stores the unzipped text under filename. With force false, a
     * matching stored ETag skips parsing; force true always reparses.
     */
    fun download(filename: String, listener: DataListener, force: Boolean) {
        api.create(MediaApi::class.java).getMedia("$filename.gz").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.d("-----", "Data Status ${response.raw().code()}")
                Log.d("-----", "Data Status ${response.isSuccessful()}")
                if (response.isSuccessful) {
                    Log.d("-----", "Data Ok ${response.raw().headers().toString()}")
                    // OkHttp header lookup ignores case, so "ETAG" matches "ETag".
                    val etag = response.raw().headers()["ETAG"]
                    val lastModified = response.raw().headers()["Last-Modified"]
                    // an unchanged ETag means the stored data is current, unless a refresh is forced
                    if (!force && (etag != null && etag == UserManager.dataName)) {
                        Log.d("-----", "NO new data available")
                    } else {
                        Log.d("-----", "New data available $response")
                        // Last-Modified is an HTTP date, e.g. "Wed, 16 Dec 2026 08:08:22 GMT", and may be absent.
                        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
                        val date = lastModified?.let { format.parse(it) }
                        val res = unzipToCache(filename, response.body() ?: throw NullPointerException())
                        // A failed unzip gives "{}" and keeps the old ETag, so the next start downloads again.
                        if (res != "{}") {
                            UserManager.dataDate = date
                            UserManager.dataName = etag
                            UserManager.savePreferences()
                        }
                        listener.parseJson(res)
                    }
                } else {
                    // Any non-2xx status, such as 304, is treated as nothing new and the listener
                    // is not called.
                    Log.d("-----", "NO new data available")
                }
            }

            // Network failure is only logged; existing data stays as it was.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("-----", "Download NOT Ok:  ${t.localizedMessage}")
                t.printStackTrace()
            }
        })
    }


    interface MediaApi {
        @GET("media/{filename}")
        fun getMedia(@Path("filename") filename: String): Call<ResponseBody>
    }


    /**
     * Line breaks are dropped from both the returned text and the cached file. Any exception
     * yields "{}", which the listener then parses as an empty object, and removes the cached
     * file, which the failed write has already cut short.
     */
    fun unzipToCache(filename: String, body: ResponseBody): String {
        val jsonFile = File(App.appContext?.cacheDir, filename)
        var jsonWriter: BufferedWriter? = null
        try {
            val content = StringBuilder()
            jsonWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(jsonFile)))
            val gZIPInputStream = GZIPInputStream(ByteArrayInputStream(body.bytes()))
            val reader = BufferedReader(InputStreamReader(gZIPInputStream))
            var line = reader.readLine()
            while (line != null) {
                content.append(line)
                jsonWriter.write(line)
                line = reader.readLine()
            }
            jsonWriter.close()
            reader.close()
            gZIPInputStream.close()
            return content.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { jsonWriter?.close() }
            jsonFile.delete()
            return "{}"
        }
    }

}
