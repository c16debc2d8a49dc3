// Stand-in for the Firebase Storage SDK (files in a local folder), not the real service.
package com.google.firebase.storage

import com.google.firebase.FirebaseException

/** Content type, custom key/value pairs and (once stored) size of an object. */
class StorageMetadata internal constructor(
    val contentType: String?,
    internal val customMetadata: Map<String, String>,
    val sizeBytes: Long
) {
    constructor() : this(null, emptyMap(), 0)

    val customMetadataKeys: Set<String> get() = customMetadata.keys

    fun getCustomMetadata(key: String): String? = customMetadata[key]

    class Builder {
        private var contentType: String? = null
        private val custom = LinkedHashMap<String, String>()

        fun setContentType(contentType: String?): Builder = apply { this.contentType = contentType }

        fun setCustomMetadata(key: String, value: String?): Builder = apply {
            if (value == null) custom.remove(key) else custom[key] = value
        }

        fun build(): StorageMetadata = StorageMetadata(contentType, LinkedHashMap(custom), 0)
    }
}

/** A storage failure with one of the ERROR_* codes and the HTTP status (0 when none). */
class StorageException internal constructor(
    val errorCode: Int,
    message: String,
    val httpResultCode: Int,
    cause: Throwable? = null
) : FirebaseException(message, cause) {
    companion object {
        const val ERROR_UNKNOWN = -13000
        const val ERROR_OBJECT_NOT_FOUND = -13010
    }
}
