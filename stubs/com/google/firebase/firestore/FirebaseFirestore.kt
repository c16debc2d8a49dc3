// Stand-in for the Firestore SDK (in-memory documents), not the real service.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import java.util.Date
import java.util.TreeMap

/** Documents kept in memory for the life of the process, by full path ("users/abc"); thread-safe. */
class FirebaseFirestore private constructor() {
    private val docs = TreeMap<String, Map<String, Any?>>()

    /**
     * Any path is accepted unchecked; Firebase throws IllegalArgumentException unless a collection
     * path has an odd number of segments.
     */
    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath.trim('/'))

    fun batch(): WriteBatch = WriteBatch(this)

    /** The stored fields (never changed in place: writes store new maps), or null. */
    internal fun read(path: String): Map<String, Any?>? = synchronized(this) { docs[path] }

    /** Id and stored fields of each document directly in [collectionPath], by id. */
    internal fun list(collectionPath: String): List<Pair<String, Map<String, Any?>>> = synchronized(this) {
        val prefix = "$collectionPath/"
        docs.tailMap(prefix).entries.takeWhile { it.key.startsWith(prefix) }
            .map { it.key.removePrefix(prefix) to it.value }.filter { '/' !in it.first }
    }

    /** Applies [writes] in order, all or none (an update of a missing document fails them all). */
    internal fun commit(writes: List<Write>): Task<Void> = try {
        // The writes are applied before an already completed Task is returned; Firebase completes
        // its Task once the server confirms the write.
        synchronized(this) {
            val staged = LinkedHashMap<String, Map<String, Any?>?>()
            for ((path, write) in writes) staged[path] = write(if (path in staged) staged[path] else docs[path])
            staged.forEach { (path, fields) -> if (fields == null) docs.remove(path) else docs[path] = fields }
        }
        Tasks.forResult(null)
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

/** Several writes committed at once, all or none. */
class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<Write>()

    fun set(documentRef: DocumentReference, data: Any): WriteBatch = add(documentRef.setWrite(data, null))

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): WriteBatch =
        add(documentRef.setWrite(data, options))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch = add(documentRef.updateWrite(data))

    fun delete(documentRef: DocumentReference): WriteBatch = add(documentRef.deleteWrite())

    fun commit(): Task<Void> = firestore.commit(writes.toList())

    private fun add(write: Write): WriteBatch = apply { writes += write }
}

/** Options of [DocumentReference.set]; [merge] keeps the fields the data leaves out. */
class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}

/** Where a read comes from; all sources read the same in-memory store. */
enum class Source { DEFAULT, SERVER, CACHE }

/** A Firestore failure with its status [code]. */
class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED,
        RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE, UNIMPLEMENTED, INTERNAL, UNAVAILABLE,
        DATA_LOSS, UNAUTHENTICATED
    }
}

/** A write: the document path and the function from its current fields to the new ones (null: deleted). */
internal typealias Write = Pair<String, (Map<String, Any?>?) -> Map<String, Any?>?>

/** Marks a field that is absent (unlike one holding null). */
internal object Missing

private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

internal fun autoId(): String = (1..20).map { ID_CHARS.random() }.joinToString("")

/** A value as Firestore stores it: Int/Short/Byte as Long, Float as Double, Date as Timestamp, enums by name. */
internal fun normalize(value: Any?): Any? = when (value) {
    // Every type not listed below is rejected, while Firebase also accepts custom objects,
    // GeoPoint, Blob, DocumentReference and FieldValue sentinels.
    null, is Boolean, is Long, is Double, is String, is Timestamp -> value
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Date -> Timestamp(value)
    is Enum<*> -> value.name
    is Map<*, *> -> normalizeMap(value)
    is List<*> -> value.map(::normalize)
    else -> throw IllegalArgumentException("Invalid data. Unsupported type: ${value.javaClass.name}")
}

internal fun normalizeMap(map: Map<*, *>): Map<String, Any?> = map.entries.associate { (key, value) ->
    (key as? String ?: throw IllegalArgumentException("Invalid data. Map keys must be strings")) to normalize(value)
}

/** A deep copy of a stored value, so callers cannot change the store. */
internal fun copyValue(value: Any?): Any? = when (value) {
    is Map<*, *> -> value.entries.associateTo(HashMap()) { it.key as String to copyValue(it.value) }
    is List<*> -> value.mapTo(ArrayList(), ::copyValue)
    else -> value
}

/** The value at a dotted field path ("sisRates.regularHourly"), or [Missing]. */
internal fun valueAt(fields: Map<String, Any?>, fieldPath: String): Any? {
    var current: Any? = fields
    for (part in fieldPath.split('.')) {
        if (current !is Map<*, *> || !current.containsKey(part)) return Missing
        current = current[part]
    }
    return current
}

/** [base] with [changes] merged in, nested maps field by field. */
@Suppress("UNCHECKED_CAST")
internal fun merge(base: Map<String, Any?>, changes: Map<String, Any?>): Map<String, Any?> =
    LinkedHashMap(base).apply {
        for ((key, value) in changes) {
            val old = this[key]
            this[key] = if (value is Map<*, *> && old is Map<*, *>) {
                merge(old as Map<String, Any?>, value as Map<String, Any?>)
            } else value
        }
    }

/** [fields] with the value at the dotted [fieldPath] replaced (intermediate maps created). */
@Suppress("UNCHECKED_CAST")
internal fun withField(fields: Map<String, Any?>, fieldPath: List<String>, value: Any?): Map<String, Any?> =
    LinkedHashMap(fields).apply {
        val head = fieldPath.first()
        this[head] = if (fieldPath.size == 1) value
        else withField(this[head] as? Map<String, Any?> ?: emptyMap(), fieldPath.drop(1), value)
    }

/** Firestore's order of types: null, booleans, numbers, timestamps, strings, then the rest. */
internal fun typeRank(value: Any?): Int = when (value) {
    // Lists, maps and any other type share one rank and so compare as equal; Firebase puts arrays
    // before maps and compares them element by element.
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is Timestamp -> 3
    is String -> 4
    else -> 5
}

/** Compares stored values: numbers numerically, then timestamps, strings, booleans; other types by [typeRank]. */
internal fun compareFieldValues(a: Any?, b: Any?): Int = when {
    a is Long && b is Long -> a.compareTo(b)
    // Double.compareTo puts NaN above every number, while Firebase sorts NaN before all other
    // numbers.
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is Boolean && b is Boolean -> a.compareTo(b)
    a is Timestamp && b is Timestamp -> a.compareTo(b)
    a is String && b is String -> a.compareTo(b)
    else -> typeRank(a).compareTo(typeRank(b))
}
