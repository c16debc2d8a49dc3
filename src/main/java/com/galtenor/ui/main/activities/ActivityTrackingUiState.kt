/*
 * Sealed states for tracking one activity, so a when over them can be exhaustive. Only Success
 * carries the activity.
 */
package com.galtenor.ui.main.activities

import com.galtenor.data.models.Activity

/**
 * UI state for tracking a single activity
 */
sealed class ActivityTrackingUiState {
    object Loading : ActivityTrackingUiState()
    /**
     * With the defaults, Success(activity) alone is a stopped timer with nothing elapsed or
     * earned.
     */
    data class Success(
        val activity: Activity,
        val elapsedTime: Long = 0,
        val isRunning: Boolean = false,
        val earnings: Double = 0.0
    ) : ActivityTrackingUiState()
    data class Error(val message: String) : ActivityTrackingUiState()
    object Completed : ActivityTrackingUiState()
}
