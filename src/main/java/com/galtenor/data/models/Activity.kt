/*
 * Defines the activity record and builds it from a Firestore document snapshot. fromDocument reads
 * the snapshot's field map and converts each field with a tolerant cast, so a missing or wrongly
 * typed value becomes the constructor default or null instead of an error. Milestones, type and
 * status are parsed first, then passed to the constructor along with the snapshot id. A missing
 * document or missing data yields null, and any exception during parsing is logged and also yields
 * null.
 */
package com.galtenor.data.models

import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Every parameter has a default, so Activity() can be built with no arguments.
 */
data class Activity(
    val id: String = "",
    val userId: String = "",
    val title: String = "",
    val description: String = "",
    val type: ActivityType = ActivityType.REGULAR,
    val status: ActivityStatus = ActivityStatus.PENDING,
    val duration: Long? = null,
    val targetAmount: Double? = null,
    val earnedAmount: Double? = null,
    val completedAt: String? = null,
    val startedAt: String? = null,
    val scheduledFor: String? = null,
    val category: String? = null,
    val recurrence: Recurrence? = null,
    val milestones: List<Milestone> = emptyList(),
    val createdAt: String = "",
    val updatedAt: String = "",
    val entryDate: String? = null,
    val content: String? = null
) {
    companion object {
        fun fromDocument(document: DocumentSnapshot): Activity? {
            if (!document.exists()) return null
            
            val data = document.data ?: return null
            
            // Numeric fields accept any Number, so a stored duration of 90.7 becomes 90 after
            // toLong. A string stored where a number or other type is expected leaves the default
            // or null.
            return try {
                // Parse milestones
                val milestonesList = (data["milestones"] as? List<*>)?.map { milestoneData ->
                    @Suppress("UNCHECKED_CAST")
                    val map = milestoneData as Map<String, Any>
                    // A milestone element that is not a map throws at the cast above, and the
                    // outer catch turns that into null for the whole activity. A missing title
                    // becomes "" and a missing completed flag becomes false.
                    Milestone(
                        title = map["title"] as? String ?: "",
                        completed = map["completed"] as? Boolean ?: false,
                        completedAt = map["completedAt"] as? String
                    )
                } ?: emptyList()
                
                // Parse enums safely
                val typeString = data["type"] as? String ?: ActivityType.REGULAR.name
                // Matching ignores case, so a stored "bonus" gives BONUS. An unrecognised value
                // such as "weekly", or a missing field, gives REGULAR.
                val type = try {
                    ActivityType.valueOf(typeString.uppercase())
                } catch (e: Exception) {
                    // Fall back to a case-insensitive name match
                    ActivityType.values().find { it.name.equals(typeString, ignoreCase = true) }
                        ?: ActivityType.REGULAR
                }
                
                val statusString = data["status"] as? String ?: ActivityStatus.PENDING.name
                // Status follows the same rule: "completed" gives COMPLETED, and an unknown or
                // absent value gives PENDING.
                val status = try {
                    ActivityStatus.valueOf(statusString.uppercase())
                } catch (e: Exception) {
                    // Fall back to a case-insensitive name match
                    ActivityStatus.values().find { it.name.equals(statusString, ignoreCase = true) }
                        ?: ActivityStatus.PENDING
                }
                
                // Create activity
                Activity(
                    id = document.id,
                    userId = data["userId"] as? String ?: "",
                    title = data["title"] as? String ?: "",
                    description = data["description"] as? String ?: "",
                    type = type,
                    status = status,
                    duration = (data["duration"] as? Number)?.toLong(),
                    targetAmount = (data["targetAmount"] as? Number)?.toDouble(),
                    earnedAmount = (data["earnedAmount"] as? Number)?.toDouble(),
                    completedAt = data["completedAt"] as? String,
                    startedAt = data["startedAt"] as? String,
                    scheduledFor = data["scheduledFor"] as? String,
                    category = data["category"] as? String,
                    recurrence = null, // recurrence is not read from the document
                    milestones = milestonesList,
                    createdAt = data["createdAt"] as? String ?: "",
                    updatedAt = data["updatedAt"] as? String ?: "",
                    entryDate = data["entryDate"] as? String,
                    content = data["content"] as? String
                )
            } catch (e: Exception) {
                Log.e("Activity", "Error parsing activity document: ${document.id}", e)
                null
            }
        }
    }
}
