/*
 * Writes a Firestore document's contents to the debug log. It logs the whole document in stages:
 * an early exit if the document is missing, then every top-level field with its value and runtime
 * class name, then a fixed set of named fields, with "sisRates" expanded one level. A separate
 * method logs a parsing exception at error level along with the document id. The object holds no
 * state besides its log tag.
 */
package com.galtenor.utils

import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot

object UserDataDebug {
    private const val TAG = "UserDataDebug"
    
    fun logUserDocument(document: DocumentSnapshot) {
        // A missing document produces this single line, and none of the field checks below run.
        if (!document.exists()) {
            Log.d(TAG, "User document does not exist: ${document.id}")
            return
        }
        
        // The data map may be null, so every access below uses safe calls, and absent values print
        // as "null".
        val data = document.data
        Log.d(TAG, "=== User Document Debug ===")
        Log.d(TAG, "Document ID: ${document.id}")
        Log.d(TAG, "Document exists: ${document.exists()}")
        Log.d(TAG, "Data keys: ${data?.keys?.joinToString()}")
        
        data?.forEach { (key, value) ->
            val type = value?.javaClass?.simpleName ?: "null"
            // Maps and lists are summarized by size rather than printed, so a map with two entries
            // logs "Map(2 items)". Other values use toString.
            val valueStr = when (value) {
                null -> "null"
                is Map<*, *> -> "Map(${value.size} items)"
                is List<*> -> "List(${value.size} items)"
                else -> value.toString()
            }
            Log.d(TAG, "  $key: $valueStr (type: $type)")
        }
        
        // Check specific fields
        Log.d(TAG, "--- Field Checks ---")
        // These fields are logged whether or not they exist: a missing key gives a null value and
        // the type "null".
        val nameValue = data?.get("name")
        val nameType = nameValue?.javaClass?.simpleName ?: "null"
        Log.d(TAG, "name: $nameValue (type: $nameType)")
        
        val emailValue = data?.get("email")
        val emailType = emailValue?.javaClass?.simpleName ?: "null"
        Log.d(TAG, "email: $emailValue (type: $emailType)")
        
        val onboardingValue = data?.get("hasCompletedOnboarding")
        val onboardingType = onboardingValue?.javaClass?.simpleName ?: "null"
        Log.d(TAG, "hasCompletedOnboarding: $onboardingValue (type: $onboardingType)")
        
        val targetIncomeValue = data?.get("targetIncome")
        val targetIncomeType = targetIncomeValue?.javaClass?.simpleName ?: "null"
        Log.d(TAG, "targetIncome: $targetIncomeValue (type: $targetIncomeType)")
        
        val incomeFreqValue = data?.get("incomeFrequency")
        val incomeFreqType = incomeFreqValue?.javaClass?.simpleName ?: "null"
        Log.d(TAG, "incomeFrequency: $incomeFreqValue (type: $incomeFreqType)")
        
        val sisRates = data?.get("sisRates")
        // Only a map is expanded; each entry's value is printed with toString, so nested
        // structures are not summarized here.
        if (sisRates is Map<*, *>) {
            Log.d(TAG, "sisRates: Map with keys: ${sisRates.keys.joinToString()}")
            sisRates.forEach { (key, value) ->
                val valueType = value?.javaClass?.simpleName ?: "null"
                val valueStr = value?.toString() ?: "null"
                Log.d(TAG, "  sisRates.$key: $valueStr (type: $valueType)")
            }
        } else {
            // Without an elvis fallback, a missing "sisRates" prints "null" for both the value and
            // the type.
            Log.d(TAG, "sisRates: $sisRates (type: ${sisRates?.javaClass?.simpleName})")
        }
        
        Log.d(TAG, "=== End Debug ===")
    }
    
    /**
     * Takes the document id as a separate string, so the failing document can be named in the log.
     */
    fun logParsingError(exception: Exception, documentId: String) {
        Log.e(TAG, "Error parsing user document: $documentId", exception)
        Log.e(TAG, "Exception message: ${exception.message}")
        Log.e(TAG, "Exception stack trace:", exception)
    }
}
