/*
 * Accepts only files named exactly like the task's cache file; null never matches.
 */
package app.data.json

import java.io.File
import java.io.FileFilter

class CacheFileFilter(val task: PdfDownloadTask) : FileFilter {
    override fun accept(pathname: File?): Boolean {
        return pathname?.name == this.task.fileName
    }
}
