/*
 * Receives download progress, as a code and percent, and the resulting file.
 */
package app.data.json

import java.io.File

interface DownloadListener {
    fun onProgress(code: Int, percent: Long)
    fun onDownloaded(file: File)
}
