// Stand-in for the Firebase Storage SDK (files in a local folder), not the real service.
package com.google.firebase.storage

/** Names the result of an upload; putFile/putBytes return a finished Task<UploadTask.TaskSnapshot>. */
class UploadTask private constructor() {
    /** The uploaded object: its reference, stored metadata and byte count. */
    class TaskSnapshot internal constructor(
        val storage: StorageReference,
        val metadata: StorageMetadata?,
        val bytesTransferred: Long
    ) {
        val totalByteCount: Long get() = bytesTransferred
    }
}
