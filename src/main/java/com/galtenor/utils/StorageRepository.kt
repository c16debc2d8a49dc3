/*
 * Uploads a local PDF file to Firebase Storage under "contracts/" and returns its download URL as
 * a Result. The object name and custom metadata are built from the user id and the current time in
 * milliseconds. The upload is awaited first, and only then is the URL requested. Storage errors
 * come back as failures whose message carries the error code and HTTP result. Cancellation is
 * rethrown, and any other exception is wrapped as a failure.
 */
package com.galtenor.utils

import android.net.Uri
import android.util.Log
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageMetadata
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.cancellation.CancellationException
import java.io.File

object StorageRepository {
    /**
     * One storage instance is shared by every call to this object.
     */
    private val storage = FirebaseStorage.getInstance()
    private const val TAG = "StorageRepository"
    
    suspend fun uploadContractPdf(
        userId: String,
        pdfFile: File
    ): Result<String> {
        return try {
            Log.d(TAG, "Starting PDF upload for user: $userId")
            Log.d(TAG, "PDF file exists: ${pdfFile.exists()}, size: ${pdfFile.length()} bytes")
            Log.d(TAG, "Storage bucket: ${storage.app.options.storageBucket}")
            
            // Skapa unikt filnamn med timestamp
            val timestamp = System.currentTimeMillis()
            // For example, user id "u1" and timestamp 1234 give the name "contract_u1_1234.pdf".
            val fileName = "contract_${userId}_${timestamp}.pdf"
            val storageRef = storage.reference.child("contracts/$fileName")
            
            Log.d(TAG, "Uploading to path: contracts/$fileName")
            
            // Sätt metadata
            val metadata = StorageMetadata.Builder()
                .setContentType("application/pdf")
                .setCustomMetadata("userId", userId)
                .setCustomMetadata("uploadedAt", timestamp.toString())
                .build()
            
            // Ladda upp filen
            val uploadTask = storageRef.putFile(Uri.fromFile(pdfFile), metadata)
            // Suspends until the upload finishes; a failed upload throws here and lands in one of
            // the catch blocks below.
            val snapshot = uploadTask.await()
            
            Log.d(TAG, "Upload successful. Bytes uploaded: ${snapshot.bytesTransferred}")
            
            // Hämta download URL
            val downloadUrl = storageRef.downloadUrl.await()
            Log.d(TAG, "Download URL obtained: $downloadUrl")
            
            // The download URL is requested only after the upload completes, since it refers to
            // the object just stored.
            Result.success(downloadUrl.toString())
        } catch (e: StorageException) {
            // This catch comes before the general Exception catch, so storage failures keep their
            // error code and HTTP result in the message.
            Log.e(TAG, "StorageException during upload", e)
            Log.e(TAG, "Error code: ${e.errorCode}, Http result: ${e.httpResultCode}")
            Result.failure(
                Exception(
                    "Storage error: ${e.message}. " +
                    "Code: ${e.errorCode}, HttpResult: ${e.httpResultCode}. " +
                    "Please ensure Firebase Storage is enabled in your Firebase project.", 
                    e
                )
            )
        } catch (e: CancellationException) {
            // A cancelled caller stops here instead of going on with a failure.
            throw e
        } catch (e: Exception) {
            // Any other exception becomes a failure that keeps the original as its cause.
            Log.e(TAG, "Exception during upload", e)
            Result.failure(Exception("Failed to upload contract: ${e.message}", e))
        }
    }
}
