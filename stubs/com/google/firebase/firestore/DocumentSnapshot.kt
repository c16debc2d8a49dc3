// Stand-in for the Firestore SDK (in-memory documents), not the real service.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

/**
 * A document as read at one moment; [data] and [get] return copies. Typed getters return null
 * for a missing field and throw [RuntimeException] for a value of another type.
 */
open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    private val fields: Map<String, Any?>?
) {
    val id: String get() = reference.id

    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>? get() = fields?.let { copyValue(it) as Map<String, Any> }

    fun exists(): Boolean = fields != null

    /** Whether the (dotted) field is present, even if it holds null. */
    fun contains(field: String): Boolean = fields != null && valueAt(fields, field) !== Missing

    operator fun get(field: String): Any? =
        fields?.let { valueAt(it, field) }?.takeIf { it !== Missing }?.let(::copyValue)

    fun getString(field: String): String? = typed(field)

    fun getBoolean(field: String): Boolean? = typed(field)

    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    fun getDouble(field: String): Double? = typed<Number>(field)?.toDouble()

    fun getTimestamp(field: String): Timestamp? = typed(field)

    fun getDate(field: String): Date? = getTimestamp(field)?.toDate()

    private inline fun <reified T> typed(field: String): T? =
        get(field)?.let { it as? T ?: throw RuntimeException("Field '$field' is not a ${T::class.java.name}") }
}

/** A document from a query result, which always exists. */
class QueryDocumentSnapshot internal constructor(reference: DocumentReference, fields: Map<String, Any?>) :
    DocumentSnapshot(reference, fields) {
    override val data: Map<String, Any> get() = super.data!!
}

/** The documents a query matched, in the query's order. */
class QuerySnapshot internal constructor(private val docs: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    val documents: List<DocumentSnapshot> get() = docs

    val isEmpty: Boolean get() = docs.isEmpty()

    fun size(): Int = docs.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = docs.iterator()
}
