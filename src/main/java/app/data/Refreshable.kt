package app.data

/**
 * A screen that ResourceManager refreshes after new resources are loaded.
 */
interface Refreshable
