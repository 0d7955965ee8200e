// Stand-in for the Firebase Realtime Database (firebase-database), which is not served here and
// whose server can't be had: a local database. The data is one tree of maps kept in the app's
// files dir (firebase-database.json), written through on every change. When that file does not
// exist yet, the tree starts from the app's assets/database.json if there is one (the shared
// content a server would hold). Values are stored as Firebase stores them: objects by their
// property names (Jackson does the mapping, honouring @PropertyName), lists as maps keyed by index,
// whole numbers as Long, no nulls and no empty nodes. Value listeners are called on the main
// looper with the current value and again after each write that changes it.
package com.google.firebase.database

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.introspect.Annotated
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector
import java.io.File
import java.math.BigDecimal
import java.math.BigInteger
import com.fasterxml.jackson.databind.PropertyName as JacksonPropertyName

class FirebaseDatabase private constructor(private val context: Context) {

    companion object {

        private const val FILE_NAME = "firebase-database.json"
        private const val SEED_ASSET = "database.json"

        private var instance: FirebaseDatabase? = null

        /**
         * One database per application context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase {
            val context = BaseApplication.getAppContext()
            return instance?.takeIf { it.context === context } ?: FirebaseDatabase(context).also { instance = it }
        }

        internal val mapper: ObjectMapper = ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setAnnotationIntrospector(object : JacksonAnnotationIntrospector() {
                    override fun findNameForSerialization(a: Annotated): JacksonPropertyName? =
                            a.getAnnotation(PropertyName::class.java)?.let { JacksonPropertyName(it.value) }
                                    ?: super.findNameForSerialization(a)

                    override fun findNameForDeserialization(a: Annotated): JacksonPropertyName? =
                            a.getAnnotation(PropertyName::class.java)?.let { JacksonPropertyName(it.value) }
                                    ?: super.findNameForDeserialization(a)
                })

        internal fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

        /**
         * Firebase's key order: keys that are integers first, by number, then the others by text.
         */
        private val KEY_ORDER = Comparator<String> { a, b ->
            val numberA = a.toIntOrNull()
            val numberB = b.toIntOrNull()
            when {
                numberA != null && numberB != null -> numberA.compareTo(numberB)
                numberA != null -> -1
                numberB != null -> 1
                else -> a.compareTo(b)
            }
        }
    }

    private val file = File(context.filesDir, FILE_NAME)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val registrations = mutableListOf<Registration>()
    private val root: MutableMap<String, Any?> = load()

    private class Registration(val path: List<String>, val listener: ValueEventListener, val single: Boolean) {
        var delivered = false
        var lastValue: Any? = null
    }

    fun getReference(path: String) = DatabaseReference(this, segments(path))

    @Suppress("UNCHECKED_CAST")
    private fun load(): MutableMap<String, Any?> {
        val saved = when {
            file.exists() -> mapper.readValue(file, Map::class.java)
            else -> runCatching { context.assets.open(SEED_ASSET).use { mapper.readValue(it, Map::class.java) } }.getOrNull()
        }
        return (normalise(saved) as? MutableMap<String, Any?>) ?: LinkedHashMap()
    }

    @Suppress("UNCHECKED_CAST")
    internal fun write(path: List<String>, value: Any?) {
        synchronized(this) {
            val stored = normalise(mapper.convertValue(value, Any::class.java))
            if (path.isEmpty()) {
                root.clear()
                (stored as? Map<String, Any?>)?.let { root.putAll(it) }
            } else if (stored == null) {
                // Remove the node, then every parent it leaves empty.
                val parents = mutableListOf<MutableMap<String, Any?>>(root)
                for (key in path.dropLast(1)) {
                    parents.add(parents.last()[key] as? MutableMap<String, Any?> ?: break)
                }
                if (parents.size == path.size) {
                    parents.last().remove(path.last())
                    for (depth in path.size - 1 downTo 1) {
                        if (parents[depth].isEmpty()) parents[depth - 1].remove(path[depth - 1])
                    }
                }
            } else {
                var node = root
                for (key in path.dropLast(1)) {
                    node = node[key] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { node[key] = it }
                }
                node[path.last()] = stored
            }
            file.writeText(mapper.writeValueAsString(root))
            // Listeners above, at or below the written node may see a new value.
            registrations
                    .filter { it.path.startsWith(path) || path.startsWith(it.path) }
                    .forEach { registration -> mainHandler.post { deliver(registration) } }
        }
    }

    internal fun addListener(path: List<String>, listener: ValueEventListener, single: Boolean) {
        val registration = Registration(path, listener, single)
        synchronized(this) { registrations.add(registration) }
        mainHandler.post { deliver(registration) }
    }

    internal fun removeListener(path: List<String>, listener: ValueEventListener) {
        synchronized(this) { registrations.removeAll { it.path == path && it.listener === listener } }
    }

    /**
     * On the main thread: hands the listener the current value, unless it was removed meanwhile
     * or has already seen this value.
     */
    private fun deliver(registration: Registration) {
        val value = synchronized(this) {
            if (registration !in registrations) return
            if (registration.single) registrations.remove(registration)
            read(registration.path)
        }
        if (registration.delivered && value == registration.lastValue) return
        registration.delivered = true
        registration.lastValue = value
        registration.listener.onDataChange(DataSnapshot(registration.path.lastOrNull(), value))
    }

    private fun read(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return null
        return toPlain(node)
    }

    private fun List<String>.startsWith(prefix: List<String>) = size >= prefix.size && subList(0, prefix.size) == prefix

    /**
     * The stored form: maps with String keys (lists become maps keyed by index), no nulls and no
     * empty maps, whole numbers as Long, other numbers as Double.
     */
    private fun normalise(value: Any?): Any? = when (value) {
        is Map<*, *> -> LinkedHashMap<String, Any?>().apply {
            value.forEach { (key, child) -> normalise(child)?.let { put(key.toString(), it) } }
        }.takeIf { it.isNotEmpty() }
        is List<*> -> LinkedHashMap<String, Any?>().apply {
            value.forEachIndexed { index, child -> normalise(child)?.let { put(index.toString(), it) } }
        }.takeIf { it.isNotEmpty() }
        is Int, is Long, is Short, is Byte, is BigInteger -> (value as Number).toLong()
        is Float, is Double, is BigDecimal -> (value as Number).toDouble()
        else -> value
    }

    /**
     * A copy in the form handed out: a map whose keys are all indices, filling more than half of
     * 0..max, becomes a List (as Firebase does); other maps are LinkedHashMaps in key order.
     */
    private fun toPlain(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val indices = node.keys.map { (it as String).toIntOrNull() }
        if (indices.all { it != null && it >= 0 } && indices.maxOf { it!! } < 2 * node.size) {
            return (0..indices.maxOf { it!! }).map { toPlain(node[it.toString()]) }
        }
        return LinkedHashMap<String, Any?>().apply {
            node.keys.map { it as String }.sortedWith(KEY_ORDER).forEach { put(it, toPlain(node[it])) }
        }
    }
}
