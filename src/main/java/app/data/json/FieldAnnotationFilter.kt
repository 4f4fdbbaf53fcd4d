/*
 * Gson exclusion strategy that leaves out every field annotated with TrackedField and never
 * excludes a whole class.
 */
package app.data.json

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class FieldAnnotationFilter : ExclusionStrategy {
    override fun shouldSkipField(fieldAttributes: FieldAttributes): Boolean {
        return fieldAttributes.getAnnotation(TrackedField::class.java) != null
    }
    override fun shouldSkipClass(aClass: Class<*>?): Boolean {
        return false
    }
}
