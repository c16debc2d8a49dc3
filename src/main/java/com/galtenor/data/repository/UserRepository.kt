/*
 * Reads, creates and updates user documents in the Firestore "users" collection, keyed by user id.
 * Reads can first run a document migration and then parse a fresh copy of the document. Writes
 * build a plain field map, turn SISRates into a nested map, and pass the result through
 * DataEncryption before storing it. Each public method is a suspend function that catches
 * exceptions and returns them as a failed Result instead of rethrowing. Every write stamps
 * updatedAt with the current epoch milliseconds as a string.
 */
package com.galtenor.data.repository

import android.content.Context
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.galtenor.data.models.SISRates
import com.galtenor.data.models.User
import com.galtenor.utils.DataEncryption
import com.galtenor.utils.UserDataMigration
import kotlinx.coroutines.tasks.await

class UserRepository(private val context: Context) {
    
    private val encryption = DataEncryption(context)
    private val db = FirebaseFirestore.getInstance()
    private val usersCollection = db.collection("users")
    
    companion object {
        // Stores the application context, so a repository kept beyond an Activity's lifetime does
        // not hold on to that Activity.
        fun create(context: Context): UserRepository {
            return UserRepository(context.applicationContext)
        }
    }
    
    /**
     * A missing document gives success(null). Failure comes only from an exception outside the
     * migration block, such as a failed first read or a throwing parse of the original snapshot.
     */
    suspend fun getUser(userId: String, autoMigrate: Boolean = true): Result<User?> {
        return try {
            Log.d("UserRepository", "Fetching user: $userId")
            val document = usersCollection.document(userId).get().await()
            Log.d("UserRepository", "Document exists: ${document.exists()}, ID: ${document.id}")
            
            // Auto-migrate document if needed
            if (document.exists() && autoMigrate) {
                try {
                    // Migration runs before parsing, so the returned user comes from a second
                    // read. If the migration, the re-read or that parse throws, the exception is
                    // logged and the first snapshot is parsed below.
                    UserDataMigration.migrateUserDocument(userId)
                    // Fetch again after migration
                    val updatedDocument = usersCollection.document(userId).get().await()
                    val user = User.fromDocument(updatedDocument, context)
                    Log.d("UserRepository", "Parsed user after migration: ${user?.id}")
                    // Returning here skips the parse of the pre-migration snapshot further down.
                    return Result.success(user)
                } catch (e: Exception) {
                    Log.w("UserRepository", "Migration failed, using original document", e)
                    // Continue with original document
                }
            }
            
            val user = if (document.exists()) {
                User.fromDocument(document, context).also { parsedUser ->
                    Log.d("UserRepository", "Parsed user: ${parsedUser?.id}")
                }
            } else {
                Log.w("UserRepository", "User document does not exist: $userId")
                null
            }
            Result.success(user)
        } catch (e: Exception) {
            Log.e("UserRepository", "Error fetching user: $userId", e)
            Result.failure(e)
        }
    }
    
    /**
     * Writes without merge, so any existing document at user.id is fully replaced. createdAt keeps
     * the user's value when present, and otherwise uses the current time, the same as updatedAt.
     */
    suspend fun createUser(user: User): Result<Unit> {
        return try {
            val userData = mutableMapOf<String, Any>(
                "name" to user.name,
                "email" to user.email,
                "hasCompletedOnboarding" to user.hasCompletedOnboarding,
                "hasSetupSISRates" to user.hasSetupSISRates,
                "createdAt" to (user.createdAt ?: System.currentTimeMillis().toString()),
                "updatedAt" to System.currentTimeMillis().toString()
            )
            
            // Add optional fields
            user.mobile?.let { userData["mobile"] = it }
            // Null optional fields are left out of the map, since its values are typed as non-null
            // Any, rather than stored as nulls.
            user.dateOfBirth?.let { userData["dateOfBirth"] = it }
            user.photoUrl?.let { userData["photoUrl"] = it }
            user.currentIncome?.let { userData["currentIncome"] = it }
            user.targetIncome?.let { userData["targetIncome"] = it }
            user.incomeFrequency?.let { userData["incomeFrequency"] = it }
            user.sipTarget?.let { userData["sipTarget"] = it }
            user.hourlySipPayout?.let { userData["hourlySipPayout"] = it }
            user.contractSignedDate?.let { userData["contractSignedDate"] = it }
            user.contractUrl?.let { userData["contractUrl"] = it }
            // Turns the rates into a six-key nested map. updateUser builds a map with the same
            // keys, so both writes store the same shape.
            user.sisRates?.let { rates ->
                userData["sisRates"] = mapOf(
                    "regularHourly" to rates.regularHourly,
                    "regularFixed" to rates.regularFixed,
                    "bonusHourly" to rates.bonusHourly,
                    "bonusFixed" to rates.bonusFixed,
                    "jackpotHourly" to rates.jackpotHourly,
                    "jackpotFixed" to rates.jackpotFixed
                )
            }
            
            // Encrypt sensitive data
            val encryptedData = encryption.encryptUserData(userData)
            
            usersCollection.document(user.id).set(encryptedData).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("UserRepository", "Error creating user", e)
            Result.failure(e)
        }
    }
    
    /**
     * Any updatedAt value the caller passes in is overwritten. Fields not named in updates stay as
     * they are because of the merge write.
     */
    suspend fun updateUser(userId: String, updates: Map<String, Any>): Result<Unit> {
        return try {
            Log.d("UserRepository", "Updating user: $userId with fields: ${updates.keys}")
            val updateData = updates.toMutableMap()
            updateData["updatedAt"] = System.currentTimeMillis().toString()
            
            // Convert SISRates to map if present
            (updateData["sisRates"] as? SISRates)?.let { rates ->
                updateData["sisRates"] = mapOf(
                    "regularHourly" to rates.regularHourly,
                    "regularFixed" to rates.regularFixed,
                    "bonusHourly" to rates.bonusHourly,
                    "bonusFixed" to rates.bonusFixed,
                    "jackpotHourly" to rates.jackpotHourly,
                    "jackpotFixed" to rates.jackpotFixed
                )
            }
            
            // Encrypt sensitive data
            val encryptedData = encryption.encryptUserData(updateData)
            
            // Use merge to only update provided fields, not overwrite the entire document
            usersCollection.document(userId).set(encryptedData, SetOptions.merge()).await()
            Log.d("UserRepository", "Successfully updated user: $userId")
            
            // Verify the update by reading the document
            val verifyDoc = usersCollection.document(userId).get().await()
            if (verifyDoc.exists()) {
                val savedData = verifyDoc.data
                Log.d("UserRepository", "Verified saved data - fields: ${savedData?.keys}")
            }
            
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("UserRepository", "Error updating user: $userId", e)
            Log.e("UserRepository", "Exception details: ${e.message}", e)
            Result.failure(e)
        }
    }
}
