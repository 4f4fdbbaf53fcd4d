/*
 * Runtime-retained field marker that FieldAnnotationFilter makes Gson leave out.
 */
package app.data.json

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class TrackedField
