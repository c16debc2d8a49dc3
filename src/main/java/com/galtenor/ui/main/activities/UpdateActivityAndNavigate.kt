/*
 * Saves edits to an existing activity through the repository, then navigates back on success or
 * writes the error message into a state. Newly marking an activity complete also stores completion
 * time and earnings, then records the completion.
 */
package com.galtenor.ui.main.activities

import androidx.compose.runtime.MutableState
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.repository.ActivityRepository

suspend fun updateActivityAndNavigate(
    activity: Activity,
    currentTime: String,
    activityRepository: ActivityRepository,
    existingActivityState: MutableState<Activity?>,
    markAsCompletedState: MutableState<Boolean>,
    userId: String,
    onNavigateBack: () -> Unit,
    showErrorState: MutableState<String?>
) {
    // Requires the loaded activity; its status decides whether this save newly completes it.
    val existing = existingActivityState.value!!
    val wasCompleted = existing.status == ActivityStatus.COMPLETED

    val updates = mutableMapOf<String, Any?>(
        "title" to activity.title,
        "description" to activity.description,
        "duration" to activity.duration!!,
        "targetAmount" to activity.targetAmount!!,
        "category" to (activity.category ?: ""),
        "status" to activity.status.name.lowercase(),
        "updatedAt" to currentTime
    )

    if (markAsCompletedState.value && !wasCompleted) {
        updates["completedAt"] = currentTime
        // Duration is in minutes; earnings are hours times the target amount
        val earned = (activity.duration!! / 60.0) * activity.targetAmount!!
        updates["earnedAmount"] = earned
        val updateResult = activityRepository.updateActivity(existingActivityState.value!!.id, updates)
        updateResult.onFailure { err ->
            showErrorState.value = err.message ?: "Failed to update activity"
            // onFailure is inline, so this return leaves the whole function, skipping completion
            // and navigation.
            return
        }
        // Runs only after the field update succeeded, passing the duration and an empty list.
        activityRepository.completeActivity(existingActivityState.value!!.id, userId, activity.duration!!, emptyList())
        onNavigateBack()
        return
    }

    // Plain edits, or activities already completed before, take this path without earnings.
    val updateResult = activityRepository.updateActivity(existingActivityState.value!!.id, updates)
    updateResult.onSuccess { onNavigateBack() }
        .onFailure { err -> showErrorState.value = err.message ?: "Failed to update activity" }
}
