/*
 * Marker interface with no members; DiskCache implements it per element type.
 */
package app.data

interface Cache<T> {

}
