/*
 * A one-method interface whose sync implementation holds the work a background task runs.
 */
package app.data

/**
 * Work that DiskCache.BackgroundTask runs off the main thread.
 */
interface LoadCallback {
    fun sync()
}
