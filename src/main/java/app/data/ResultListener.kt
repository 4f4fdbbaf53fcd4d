/*
 * Gives ApiClient.ResultListener a top-level name in this package and keeps its type parameter.
 */
package app.data

typealias ResultListener<T> = ApiClient.ResultListener<T>
