// Stand-in for the Firestore SDK (in-memory documents), not the real service.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Filters, order and limit over one collection; each call returns a new query. A filter matches
 * a field holding a value of the same type; orderBy leaves out documents without the field;
 * ties keep document id order.
 */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    private val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Int = Int.MAX_VALUE
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query = where(field, value) { it == 0 }

    fun whereGreaterThan(field: String, value: Any): Query = where(field, value) { it > 0 }

    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query = where(field, value) { it >= 0 }

    fun whereLessThan(field: String, value: Any): Query = where(field, value) { it < 0 }

    fun whereLessThanOrEqualTo(field: String, value: Any): Query = where(field, value) { it <= 0 }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction), limit)

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return Query(firestore, collectionPath, filters, orders, limit.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
    }

    fun get(): Task<QuerySnapshot> = get(Source.DEFAULT)

    /**
     * The whole query runs now and a completed Task comes back; Firebase resolves its Task
     * asynchronously.
     */
    fun get(@Suppress("UNUSED_PARAMETER") source: Source): Task<QuerySnapshot> {
        val found = firestore.list(collectionPath).filter { (_, fields) ->
            filters.all { it(fields) } && orders.all { valueAt(fields, it.first) !== Missing }
        }
        val sorted = found.sortedWith { a, b ->
            orders.firstNotNullOfOrNull { (field, direction) ->
                val result = compareFieldValues(valueAt(a.second, field), valueAt(b.second, field))
                (if (direction == Direction.DESCENDING) -result else result).takeIf { it != 0 }
            } ?: 0
        }
        val documents = sorted.take(limit).map { (id, fields) ->
            QueryDocumentSnapshot(DocumentReference(firestore, "$collectionPath/$id"), fields)
        }
        return Tasks.forResult(QuerySnapshot(documents))
    }

    private fun where(field: String, value: Any?, test: (Int) -> Boolean): Query {
        val expected = normalize(value)
        // For lists and maps only an equal value can match, since they compare as equal here;
        // Firebase orders them and can match them by range.
        val filter = { fields: Map<String, Any?> ->
            val actual = valueAt(fields, field)
            actual !== Missing && typeRank(actual) == typeRank(expected) &&
                (typeRank(expected) < 5 || actual == expected) && test(compareFieldValues(actual, expected))
        }
        return Query(firestore, collectionPath, filters + filter, orders, limit)
    }
}

/** A collection: a query over all its documents, and the place to add new ones. */
class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) :
    Query(firestore, path) {

    val id: String get() = path.substringAfterLast('/')

    /** A reference with a new random id. */
    fun document(): DocumentReference = document(autoId())

    /**
     * Any path is accepted unchecked; Firebase throws IllegalArgumentException unless the document
     * path has an even number of segments.
     */
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/${documentPath.trim('/')}")

    /** Stores [data] (a map) as a new document with a random id. */
    fun add(data: Any): Task<DocumentReference> {
        val reference = document()
        reference.set(data)
        return Tasks.forResult(reference)
    }
}

/** One document's place; reading a missing one gives a snapshot whose exists() is false. */
class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)

    fun get(@Suppress("UNUSED_PARAMETER") source: Source): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(this, firestore.read(path)))

    /** Replaces the document with [data] (a map). */
    fun set(data: Any): Task<Void> = firestore.commit(listOf(setWrite(data, null)))

    fun set(data: Any, options: SetOptions): Task<Void> = firestore.commit(listOf(setWrite(data, options)))

    /** Changes the given (dotted) fields; fails with NOT_FOUND when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = firestore.commit(listOf(updateWrite(data)))

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        require(moreFieldsAndValues.size % 2 == 0) { "Missing value in call to update(). There must be an even number of arguments" }
        val more = moreFieldsAndValues.toList().chunked(2).map { (key, v) -> key as String to v }
        return update(mapOf(field to value) + more)
    }

    fun delete(): Task<Void> = firestore.commit(listOf(deleteWrite()))

    internal fun setWrite(data: Any, options: SetOptions?): Write {
        // Anything but a map throws here; Firebase also turns a custom object's public fields and
        // getters into fields.
        val fields = normalizeMap(data as? Map<*, *> ?: throw IllegalArgumentException("The stand-in stores maps only"))
        return path to { current -> if (options?.merge == true && current != null) merge(current, fields) else fields }
    }

    internal fun updateWrite(data: Map<String, Any?>): Write {
        val fields = data.mapValues { normalize(it.value) }
        return path to { current ->
            current ?: throw FirebaseFirestoreException(
                "NOT_FOUND: No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND
            )
            fields.entries.fold(current) { acc, (key, value) -> withField(acc, key.split('.'), value) }
        }
    }

    internal fun deleteWrite(): Write = path to { _ -> null }
}
