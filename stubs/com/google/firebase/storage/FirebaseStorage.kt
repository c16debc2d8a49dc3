// Stand-in for the Firebase Storage SDK (files in a local folder), not the real service.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.concurrent.ConcurrentHashMap

/** Storage whose objects are files under "firebase-storage-standin" in java.io.tmpdir. */
class FirebaseStorage private constructor() {
    internal val folder = File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin")

    /** Metadata of the objects uploaded by this process, by object path. */
    internal val metadataByPath = ConcurrentHashMap<String, StorageMetadata>()

    val app: FirebaseApp get() = FirebaseApp.getInstance()

    /** The root of the bucket. */
    val reference: StorageReference get() = StorageReference(this, "")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

/** The place of one object; [path] is "/" plus the slash-separated object path. */
class StorageReference internal constructor(val storage: FirebaseStorage, private val objectPath: String) {
    val path: String get() = "/$objectPath"

    val name: String get() = objectPath.substringAfterLast('/')

    private val file: File get() = File(storage.folder, objectPath)

    fun child(pathString: String): StorageReference =
        StorageReference(storage, "$objectPath/$pathString".split('/').filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> = putBytes(bytes, StorageMetadata())

    fun putBytes(bytes: ByteArray, metadata: StorageMetadata): Task<UploadTask.TaskSnapshot> = upload(metadata) { bytes }

    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = putFile(uri, StorageMetadata())

    /** Copies the file of a file:// [uri] (the only kind the stand-in reads). */
    fun putFile(uri: Uri, metadata: StorageMetadata): Task<UploadTask.TaskSnapshot> = upload(metadata) {
        if (uri.scheme != "file") throw IOException("The stand-in reads only file:// URIs: $uri")
        File(uri.path!!).readBytes()
    }

    /** The stored file's file:// URI. */
    val downloadUrl: Task<Uri> get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else notFound()

    val metadata: Task<StorageMetadata>
        get() = if (file.isFile) {
            // A file not uploaded by this process gets no content type or custom metadata here,
            // while Firebase returns what the server stored.
            Tasks.forResult(storage.metadataByPath[objectPath] ?: StorageMetadata(null, emptyMap(), file.length()))
        } else notFound()

    fun delete(): Task<Void> {
        if (!file.isFile) return notFound()
        file.delete()
        storage.metadataByPath.remove(objectPath)
        return Tasks.forResult(null)
    }

    private fun upload(metadata: StorageMetadata, read: () -> ByteArray): Task<UploadTask.TaskSnapshot> = try {
        val bytes = read()
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        val contentType = metadata.contentType
            ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        val stored = StorageMetadata(contentType, metadata.customMetadata, bytes.size.toLong())
        storage.metadataByPath[objectPath] = stored
        Tasks.forResult(UploadTask.TaskSnapshot(this, stored, bytes.size.toLong()))
    } catch (e: IOException) {
        Tasks.forException(StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred.", 0, e))
    }

    private fun <T> notFound(): Task<T> = Tasks.forException(
        StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", 404)
    )
}
