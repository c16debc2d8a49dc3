/*
 * Sealed set of activities-screen states, so a when over it can cover every case without an else
 * branch.
 */
package com.galtenor.ui.main.activities

import com.galtenor.data.models.Activity

/**
 * UI state for activities screen
 */
sealed class ActivitiesUiState {
    object Idle : ActivitiesUiState()
    object Loading : ActivitiesUiState()
    /**
     * Only Success carries the activity list.
     */
    data class Success(val activities: List<Activity>) : ActivitiesUiState()
    object ActivityCreated : ActivitiesUiState()
    data class Error(val message: String) : ActivitiesUiState()
}
