package app.data.json

import android.os.AsyncTask
import android.util.Log
import com.qualelia.footballsession.view.App
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/**
 * 下载任务（基于AsyncTask）
 * @param fileName 缓存文件名（不带路径）
 */
class PdfDownloadTask(fileName: String) : AsyncTask<Any, Any, Any>() {
    /**
     * Set only through the constructor, because outputFile is built once from the same name.
     */
    var fileName: String = fileName
        private set
    var lastModified: Date? = null
    var forceDownload: Boolean = false
    var listener: DownloadListener? = null
    private var cacheDir: File? = App.appContext?.cacheDir
    private var outputFile: File = File(App.appContext?.cacheDir, fileName)

    /**
     * 执行下载工作（在线程池运行，耗时操作可在此完成），进度更新通过 listener
     */
    override fun doInBackground(vararg params: Any?): Any? {
        listener?.onProgress(-1, 0) // 正在连接
        // params[0] must be the URL string, or the cast throws.
        var connection: HttpURLConnection = URL(params[0] as String).openConnection() as HttpURLConnection
        try {
            connection.connect() // 正在连接

            // Progress codes: -1 while connecting, 1 once connected, -2 while downloading.
            listener?.onProgress(1, 100)

            // A preset lastModified wins; otherwise the Last-Modified header, or now when absent.
            var lastModified = lastModified ?: Date(connection.getHeaderFieldDate("Last-Modified", System.currentTimeMillis()))
            var download = forceDownload

            if (!download) {
                var cacheFiles: Array<File>? = cacheDir?.listFiles(CacheFileFilter(this))
                // 缓存文件存在且不比服务器版本旧时跳过下载
                val cachedFile: File? = cacheFiles?.takeIf { it.isNotEmpty() }?.get(0)
                // Download when nothing is cached or the cache is older; equal times keep the cache.
                download = cachedFile == null || cachedFile.lastModified() < lastModified.time
            }

            if (download) {
                listener?.onProgress(-2, 0) // 正在下载
                val input = connection.inputStream
                val bis = BufferedInputStream(input, 8 * 1024)

                // Overwrites any cached file of the same name.
                val output = FileOutputStream(outputFile)

                try {
                    val buffer = ByteArray(1024)
                    var bytesRead: Int = bis.read(buffer)
                    var totalBytesRead: Long = 0

                    while (bytesRead != -1) {
                        Log.d("PDF-DOWNLOAD", "Writing... ${totalBytesRead / 1024} of ${connection.contentLength / 1024} kb")
                        totalBytesRead += bytesRead
                        output.write(buffer, 0, bytesRead)

                        bytesRead = bis.read(buffer)
                        // Percent example: 512 KB read of 2048 KB gives 100 * 524288 / 2097152 = 25.
                        if (connection.contentLength > 0) listener?.onProgress(-2, 100 * totalBytesRead / connection.contentLength)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A download cut short leaves no file behind.
                    outputFile.delete()
                } finally {
                    // Streams are closed even after a read or write error.
                    output.flush()
                    output.close()

                    bis.close();
                    input.close();
                }
            }
        } catch (e: IOException) {
            // No connection or an error status: a cached copy, if any, is kept and shown.
            e.printStackTrace()
        } finally {
            connection.disconnect()
        }

        // Called even when the cached copy was kept instead of downloaded, or when the download
        // failed, and then the file is there only if a cached copy was kept.
        listener?.onDownloaded(outputFile)
        return ""
    }
}
