// Stand-in for the Firebase Realtime Database (firebase-database), which is not served here:
// an immutable copy of a node's value. See FirebaseDatabase.kt.
package com.google.firebase.database

/**
 * value is the node's value as the database hands it out: null when nothing is stored, else a
 * Long, Double, Boolean, String, List (a node whose keys are array indices) or LinkedHashMap.
 */
class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    /**
     * The value mapped onto the class by its property names (getters, setters, public fields,
     * constructor parameters named by @JsonProperty), honouring @PropertyName. Null when nothing
     * is stored.
     */
    fun <T> getValue(valueType: Class<T>): T? = value?.let { FirebaseDatabase.mapper.convertValue(it, valueType) }

    /**
     * The child nodes in key order: keys that are integers first, by number, then the others.
     */
    val children: Iterable<DataSnapshot>
        get() = when (value) {
            is Map<*, *> -> value.map { (key, child) -> DataSnapshot(key as String, child) }
            is List<*> -> value.mapIndexedNotNull { index, child -> child?.let { DataSnapshot(index.toString(), it) } }
            else -> emptyList()
        }

    fun hasChildren() = children.any()
}
