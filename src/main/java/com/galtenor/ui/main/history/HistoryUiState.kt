/*
 * Describes the three states of the history screen: loading, activities grouped under date keys,
 * or an error message.
 */
package com.galtenor.ui.main.history

import com.galtenor.data.models.Activity

sealed class HistoryUiState {
    object Loading : HistoryUiState()
    data class Success(val entriesByDate: Map<String, List<Activity>>) : HistoryUiState()
    data class Error(val message: String) : HistoryUiState()
}
