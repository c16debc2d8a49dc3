package com.galtenor.data.models

import android.content.Context
import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.galtenor.utils.DataEncryption
import com.galtenor.utils.UserDataDebug

/**
 * User data model matching the Firestore document structure.
 *
 * Firestore fields read (with fallbacks):
 * - name (falls back to fullName, then displayName)
 * - email
 * - mobile (falls back to phone)
 * - dateOfBirth (falls back to dob)
 * - photoUrl (falls back to photoURL)
 * - hasCompletedOnboarding (boolean)
 * - hasSetupSISRates (boolean)
 * - currentIncome (number)
 * - targetIncome (number)
 * - incomeFrequency (string)
 * - sipTarget (number)
 * - hourlySipPayout (number)
 * - contractSignedDate (string)
 * - contractUrl (string)
 * - sisRates (object with all 6 rate fields)
 * - createdAt (string)
 * - updatedAt (string)
 */
data class User(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val mobile: String? = null,
    val dateOfBirth: String? = null,
    val photoUrl: String? = null,
    val hasCompletedOnboarding: Boolean = false,
    val hasSetupSISRates: Boolean = false,
    val currentIncome: Double? = null,
    val targetIncome: Double? = null,
    val incomeFrequency: String? = null,
    val sipTarget: Double? = null,
    val hourlySipPayout: Double? = null,
    val contractSignedDate: String? = null,
    val contractUrl: String? = null,
    val sisRates: SISRates? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
) {
    companion object {
        /**
         * Create User from Firestore document with proper field mapping.
         * Decrypts the data first when a context is given.
         */
        fun fromDocument(
            document: DocumentSnapshot,
            context: Context? = null
        ): User? {
            // Validate document exists
            if (!document.exists()) {
                // A missing document yields null rather than a default User, so callers can tell
                // "absent" apart from "empty".
                Log.w("User", "Document does not exist: ${document.id}")
                return null
            }

            var data = document.data
            if (data == null) {
                Log.w("User", "Document data is null: ${document.id}")
                return null
            }

            // Try to decrypt if context is available
            if (context != null) {
                // Decryption runs only when a context is passed. Without one, fields are read
                // straight from the document.
                val encryption = DataEncryption(context)
                val decrypted = encryption.decryptUserData(data)
                // A null decrypt result keeps the raw document data, so fields are still read from
                // the document as stored.
                if (decrypted != null) {
                    data = decrypted
                }
            }

            if (data == null) {
                Log.w("User", "Data is null after decryption: ${document.id}")
                return null
            }

            // Log raw document data for debugging
            UserDataDebug.logUserDocument(document)

            // Parse SIS rates with camelCase and hyphenated field name support
            val sisRatesData = data["sisRates"] as? Map<String, Any>
            // A missing sisRates map gives null. A present map fills each absent or non-numeric
            // rate with 0.0, and the camelCase key wins over the hyphenated one when both exist.
            val sisRates = if (sisRatesData != null) {
                SISRates(
                    regularHourly = (sisRatesData["regularHourly"] as? Number)?.toDouble()
                        ?: (sisRatesData["regular-hourly"] as? Number)?.toDouble() ?: 0.0,
                    regularFixed = (sisRatesData["regularFixed"] as? Number)?.toDouble()
                        ?: (sisRatesData["regular-fixed"] as? Number)?.toDouble() ?: 0.0,
                    bonusHourly = (sisRatesData["bonusHourly"] as? Number)?.toDouble()
                        ?: (sisRatesData["bonus-hourly"] as? Number)?.toDouble() ?: 0.0,
                    bonusFixed = (sisRatesData["bonusFixed"] as? Number)?.toDouble()
                        ?: (sisRatesData["bonus-fixed"] as? Number)?.toDouble() ?: 0.0,
                    jackpotHourly = (sisRatesData["jackpotHourly"] as? Number)?.toDouble()
                        ?: (sisRatesData["jackpot-hourly"] as? Number)?.toDouble() ?: 0.0,
                    jackpotFixed = (sisRatesData["jackpotFixed"] as? Number)?.toDouble()
                        ?: (sisRatesData["jackpot-fixed"] as? Number)?.toDouble() ?: 0.0
                )
            } else {
                null
            }

            // Any exception while building the model is logged and turned into null, so callers
            // must handle null for bad data as well as for missing documents.
            return try {
                // Map Firestore fields to User model fields with safe parsing and fallbacks
                val user = User(
                    id = document.id,
                    name = getString(data, "name").ifEmpty {
                        // An empty name counts as missing, so fullName and then displayName are
                        // tried even when the name key exists.
                        getString(data, "fullName").ifEmpty { getString(data, "displayName") }
                    },
                    email = getString(data, "email"),
                    mobile = data["mobile"] as? String ?: data["phone"] as? String,
                    dateOfBirth = data["dateOfBirth"] as? String ?: data["dob"] as? String,
                    photoUrl = data["photoUrl"] as? String ?: data["photoURL"] as? String,
                    hasCompletedOnboarding = getBoolean(data, "hasCompletedOnboarding", false),
                    hasSetupSISRates = getBoolean(data, "hasSetupSISRates", false),
                    currentIncome = getDouble(data, "currentIncome"),
                    targetIncome = getDouble(data, "targetIncome"),
                    incomeFrequency = data["incomeFrequency"] as? String,
                    sipTarget = getDouble(data, "sipTarget"),
                    hourlySipPayout = getDouble(data, "hourlySipPayout"),
                    contractSignedDate = data["contractSignedDate"] as? String,
                    contractUrl = data["contractUrl"] as? String,
                    sisRates = sisRates,
                    createdAt = data["createdAt"] as? String,
                    updatedAt = data["updatedAt"] as? String
                )

                Log.d("User", "Successfully parsed user: ${user.id}")
                user
            } catch (e: Exception) {
                UserDataDebug.logParsingError(e, document.id)
                null
            }
        }

        /**
         * Safely parse String field with fallback
         */
        private fun getString(
            data: Map<String, Any>,
            key: String
        ): String {
            // Any non-null value is stringified, so a stored number 42 becomes "42". A missing key
            // gives "", which the name fallbacks treat as absent.
            return data[key]?.toString() ?: ""
        }

        /**
         * Safely parse Double field with fallback to null
         */
        private fun getDouble(
            data: Map<String, Any>,
            key: String
        ): Double? {
            // Numeric strings are accepted, so "1500.5" gives 1500.5. An unparseable string or
            // another type gives null instead of throwing.
            val value = data[key] ?: return null
            return when (value) {
                is Number -> value.toDouble()
                is String -> value.toDoubleOrNull()
                else -> null
            }
        }

        /**
         * Safely parse Boolean field with fallback
         */
        private fun getBoolean(
            data: Map<String, Any>,
            key: String,
            default: Boolean = false
        ): Boolean {
            // A missing key returns the default, but any other string returns false, because
            // toBoolean is true only for "true" in any case. Numbers are truncated first, so 0.5
            // becomes 0 and reads as false.
            val value = data[key] ?: return default
            return when (value) {
                is Boolean -> value
                is String -> value.toBoolean()
                is Number -> value.toInt() != 0
                else -> default
            }
        }
    }
}
