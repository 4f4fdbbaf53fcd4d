/*
 * A callback with two hooks that do nothing unless overridden. By default parseJson passes its
 * text straight on to loadResources.
 */
package app.data

/**
 * Receives the text of a file that DataDownloader fetched. Resource files only override
 * loadResources, which the default parseJson hands the text to.
 */
interface DataListener {
    fun parseJson(json: String) {
        loadResources(json)
    }

    fun loadResources(json: String) {
    }
}
