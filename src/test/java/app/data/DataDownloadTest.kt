/*
 * Checks where MainActivity's start-up data comes from by giving each source its own word in place
 * of "Technical" and reading it back as the title of four corner 1. The sources are a new server
 * file, the cached copy when the ETag is unchanged, and the shipped asset when there is neither
 * cache nor server; a cut-short download saves nothing.
 */
package app.data

import android.os.Looper
import app.TestSupport
import app.TestSupport.server
import com.qualelia.footballsession.view.MainActivity
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataDownloadTest {

    /** Starts the main screen and waits until its data download has been answered. */
    private fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The api's call factory is cast to OkHttpClient to reach its dispatcher, whose
        // running-call count falls to zero when the call ends.
        val media = (DataDownloader.api.callFactory() as OkHttpClient).dispatcher()
        TestSupport.waitFor { media.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun technical() = FootballDataManager.fourCorners[1]!!.title

    @Test
    fun startReadsCachedOrShippedDataAndTakesOnlyNewDownloads() {
        TestSupport.signIn("data@example.com")
        val app = RuntimeEnvironment.getApplication()
        val cached = File(app.cacheDir, "datas_player_en_v001.json")
        val shipped = app.assets.open("datas_player_en_v001.json").reader().readText()
        val fresh = "Technical ${System.nanoTime()}"
        // Rounded down to a whole second, e.g. 12345 ms to 12000, so a date kept at second
        // precision still falls in the range below.
        val sent = System.currentTimeMillis() / 1000 * 1000
        server.putMediaFile("datas_player_en_v001.json", shipped.replace("Technical", fresh))
        start()
        assertEquals(fresh, technical())
        assertTrue(cached.readText().contains(fresh))
        assertTrue(UserManager.dataDate!!.time in sent..System.currentTimeMillis())
        // Same ETag: the copy read at start stays.
        cached.writeText(shipped.replace("Technical", "Cached"))
        start()
        assertEquals("Cached", technical())
        // No copy and no server: the shipped file.
        cached.delete()
        server.setDown(true)
        try {
            start()
        } finally {
            server.setDown(false)
        }
        assertEquals("Technical", technical())
        // A download cut short leaves no cached file and keeps the old ETag: the next start takes it.
        val real = DataDownloader.api
        // The interceptor keeps the reply's headers but cuts its body to the first 100 bytes.
        DataDownloader.api = real.newBuilder().client((real.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request()).let { it.newBuilder().body(ResponseBody.create(null, it.body()!!.bytes().copyOf(100))).build() }
        }.build()).build()
        server.putMediaFile("datas_player_en_v001.json", shipped.replace("Technical", "Cut"))
        try {
            start()
        } finally {
            DataDownloader.api = real
        }
        assertFalse(cached.exists())
        start()
        assertEquals("Cut", technical())
    }
}
