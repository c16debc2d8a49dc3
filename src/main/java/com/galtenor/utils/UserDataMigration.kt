/*
 * Reads one Firestore user document, works out which fields are missing or stored with the wrong
 * type, and writes back only those fields in a single update. Email and name come from the
 * signed-in Firebase Auth user or from other name fields already in the document, the two
 * onboarding flags get false as a default, flags stored as strings or numbers become booleans, and
 * hyphenated rate keys become camelCase. Every step reads the same snapshot map and adds to one
 * shared updates map. Exceptions from reading or writing are logged and reported as false, so
 * callers only learn whether a write happened.
 */
package com.galtenor.utils

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Utility for migrating existing user documents to include missing fields
 */
object UserDataMigration {
    
    private const val TAG = "UserDataMigration"
    
    /**
     * Migrate a user document to include missing fields.
     * Returns true only when the document was updated.
     */
    suspend fun migrateUserDocument(userId: String): Boolean {
        // Any exception thrown by get or update lands in the catch at the end and makes the result
        // false.
        return try {
            val db = FirebaseFirestore.getInstance()
            val userDocRef = db.collection("users").document(userId)
            
            // Get existing document
            val document = userDocRef.get().await()
            
            if (!document.exists()) {
                Log.w(TAG, "User document does not exist, cannot migrate: $userId")
                // The document is never created here, because a Firestore update call fails on a
                // document that does not exist.
                return false
            }
            
            val data = document.data ?: return false
            
            // Check if migration is needed
            val updates = mutableMapOf<String, Any>()
            var needsUpdate = false
            // This is null when no one is signed in, and then the email step writes nothing.
            val firebaseUser = FirebaseAuth.getInstance().currentUser
            
            // 1. Add email field if missing
            if (!data.containsKey("email") || (data["email"] as? String).isNullOrEmpty()) {
                // With no user or an empty auth email, nothing is added, so the field stays
                // missing and this check runs again on the next migration.
                val email = firebaseUser?.email ?: ""
                if (email.isNotEmpty()) {
                    updates["email"] = email
                    needsUpdate = true
                    Log.d(TAG, "Adding missing email field: $email")
                }
            }
            
            // 2. Add name field if missing
            if (!data.containsKey("name") || (data["name"] as? String).isNullOrEmpty()) {
                // Precedence is the auth display name, then the "fullName" field, then the
                // "displayName" field, each skipped when empty. The name is written only if one of
                // them is non-empty.
                val name = firebaseUser?.displayName?.ifEmpty { null } ?: (data["fullName"] as? String)?.ifEmpty { null }
                    ?: data["displayName"] as? String ?: ""
                if (name.isNotEmpty()) {
                    updates["name"] = name
                    needsUpdate = true
                    Log.d(TAG, "Adding missing name field: $name")
                }
            }
            
            // 3. Add hasCompletedOnboarding if missing
            if (!data.containsKey("hasCompletedOnboarding")) {
                // Steps 3 and 4 only add a field that is absent. A value that is present but has
                // the wrong type is handled in step 5, which reads the same snapshot.
                updates["hasCompletedOnboarding"] = false
                needsUpdate = true
                Log.d(TAG, "Adding missing hasCompletedOnboarding field")
            }
            
            // 4. Add hasSetupSISRates if missing
            if (!data.containsKey("hasSetupSISRates")) {
                updates["hasSetupSISRates"] = false
                needsUpdate = true
                Log.d(TAG, "Adding missing hasSetupSISRates field")
            }
            
            // 5. Fix boolean fields stored as strings or numbers
            val hasCompletedOnboarding = data["hasCompletedOnboarding"]
            // String.toBoolean is true only for "true", ignoring case, so "yes" becomes false.
            // Numbers are truncated first, so 1.0 gives true and 0.5 gives false.
            if (hasCompletedOnboarding != null && hasCompletedOnboarding !is Boolean) {
                val boolValue = when (hasCompletedOnboarding) {
                    is String -> hasCompletedOnboarding.toBoolean()
                    is Number -> hasCompletedOnboarding.toInt() != 0
                    else -> false
                }
                updates["hasCompletedOnboarding"] = boolValue
                needsUpdate = true
                Log.d(TAG, "Fixing hasCompletedOnboarding type: $hasCompletedOnboarding -> $boolValue")
            }
            
            val hasSetupSISRates = data["hasSetupSISRates"]
            if (hasSetupSISRates != null && hasSetupSISRates !is Boolean) {
                val boolValue = when (hasSetupSISRates) {
                    is String -> hasSetupSISRates.toBoolean()
                    is Number -> hasSetupSISRates.toInt() != 0
                    else -> false
                }
                updates["hasSetupSISRates"] = boolValue
                needsUpdate = true
                Log.d(TAG, "Fixing hasSetupSISRates type: $hasSetupSISRates -> $boolValue")
            }
            
            // 6. Migrate sisRates from hyphenated to camelCase if needed
            val sisRates = data["sisRates"] as? Map<String, Any?>
            if (sisRates != null) {
                val migratedRates = mutableMapOf<String, Any>()
                var ratesNeedUpdate = false
                
                // Read rates from camelCase keys, falling back to hyphenated keys
                if (sisRates.containsKey("regular-hourly") || sisRates.containsKey("regularHourly")) {
                    // When both spellings are present, the camelCase value wins. A missing or
                    // non-numeric value becomes 0.0.
                    val regularHourly = (sisRates["regularHourly"] as? Number)?.toDouble() 
                        ?: (sisRates["regular-hourly"] as? Number)?.toDouble() ?: 0.0
                    val regularFixed = (sisRates["regularFixed"] as? Number)?.toDouble()
                        ?: (sisRates["regular-fixed"] as? Number)?.toDouble() ?: 0.0
                    val bonusHourly = (sisRates["bonusHourly"] as? Number)?.toDouble()
                        ?: (sisRates["bonus-hourly"] as? Number)?.toDouble() ?: 0.0
                    val bonusFixed = (sisRates["bonusFixed"] as? Number)?.toDouble()
                        ?: (sisRates["bonus-fixed"] as? Number)?.toDouble() ?: 0.0
                    val jackpotHourly = (sisRates["jackpotHourly"] as? Number)?.toDouble()
                        ?: (sisRates["jackpot-hourly"] as? Number)?.toDouble() ?: 0.0
                    val jackpotFixed = (sisRates["jackpotFixed"] as? Number)?.toDouble()
                        ?: (sisRates["jackpot-fixed"] as? Number)?.toDouble() ?: 0.0
                    
                    // Only migrate if we found hyphenated rates that need to be converted
                    if (sisRates.containsKey("regular-hourly") && !sisRates.containsKey("regularHourly")) {
                        migratedRates["regularHourly"] = regularHourly
                        migratedRates["regularFixed"] = regularFixed
                        migratedRates["bonusHourly"] = bonusHourly
                        migratedRates["bonusFixed"] = bonusFixed
                        migratedRates["jackpotHourly"] = jackpotHourly
                        migratedRates["jackpotFixed"] = jackpotFixed
                        ratesNeedUpdate = true
                        Log.d(TAG, "Migrating SIS rates from hyphenated to camelCase")
                    }
                }
                
                if (ratesNeedUpdate) {
                    // The update replaces the whole sisRates field with these six camelCase keys,
                    // so the hyphenated keys and any other keys in the old map are dropped.
                    updates["sisRates"] = migratedRates
                    needsUpdate = true
                }
            }
            
            // 7. Add updatedAt if missing
            if (!data.containsKey("updatedAt")) {
                // The timestamp stored here is overwritten below. Its effect is to force a write
                // when updatedAt is the only thing missing.
                updates["updatedAt"] = System.currentTimeMillis().toString()
                needsUpdate = true
            }
            
            // Apply updates if needed
            if (needsUpdate) {
                // updatedAt is stored as a string of epoch milliseconds, for example
                // "1700000000000", not as a Firestore timestamp.
                updates["updatedAt"] = System.currentTimeMillis().toString()
                // Only the keys in updates are changed, and other fields in the document stay
                // untouched.
                userDocRef.update(updates).await()
                Log.d(TAG, "Successfully migrated user document: $userId")
                true
            } else {
                Log.d(TAG, "User document is up to date: $userId")
                // False here means nothing needed changing, which callers cannot tell apart from a
                // missing document or a failed write.
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error migrating user document: $userId", e)
            false
        }
    }
}
