/*
 * Loads a user's activities through the use case and publishes them as a HistoryUiState grouped by
 * day. loadHistory first emits Loading, awaits the use case's Result, then on success builds a map
 * from date-string keys to activity lists on the Default dispatcher before emitting Success; a
 * failure becomes Error. Each call launches its own coroutine, so whichever call finishes last
 * sets the state.
 */
package com.galtenor.ui.main.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galtenor.data.models.Activity
import com.galtenor.domain.usecase.GetActivitiesUseCase

import dagger.hilt.android.lifecycle.HiltViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val getActivitiesUseCase: GetActivitiesUseCase
) : ViewModel() {

    /**
     * Starts as Loading so collectors see a loading state before any loadHistory call; only this
     * class writes it, and uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow<HistoryUiState>(HistoryUiState.Loading)
    val uiState: StateFlow<HistoryUiState> = _uiState

    fun loadHistory(userId: String) {
        viewModelScope.launch {
            _uiState.value = HistoryUiState.Loading
            
            // Get all activities (GetActivitiesUseCase does no date filtering)
            val result = getActivitiesUseCase(userId)
            
            // Result.fold routes the outcome: success groups and emits, while failure emits Error
            // with the exception message, or a fixed text when that message is null.
            result.fold(
                onSuccess = { activities ->
                    // Group activities by date off the main thread
                    val entriesByDate = withContext(Dispatchers.Default) {
                        // Each list keeps activities in the order the use case returned them,
                        // because activities are only ever appended.
                        val grouped = mutableMapOf<String, MutableList<Activity>>()
                        
                        // Reuse one date formatter for all activities
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        
                        activities.forEach { activity ->
                            // Use entry_date if available, otherwise extract from completedAt
                            val dateStr = when {
                                // entryDate is used verbatim without parsing, so its string format
                                // decides both the group key and its position in the descending
                                // string sort.
                                activity.entryDate != null -> activity.entryDate
                                activity.completedAt != null -> {
                                    // A completedAt made only of digits is read as epoch
                                    // milliseconds; otherwise it must match yyyy-MM-dd HH:mm:ss,
                                    // and a parse exception jumps to the createdAt fallback.
                                    try {
                                        // completedAt is epoch milliseconds as the app writes it,
                                        // or "yyyy-MM-dd HH:mm:ss"
                                        val completedDate = activity.completedAt.toLongOrNull()?.let { Date(it) }
                                            ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                                .parse(activity.completedAt)
                                        // Formatting uses the device's default time zone, so an
                                        // epoch value near midnight can get a different day key
                                        // than in UTC; a null parse result is filed under today.
                                        dateFormat.format(completedDate ?: Date())
                                    } catch (e: Exception) {
                                        // Fallback to createdAt
                                        try {
                                            val timestamp = activity.createdAt.toLongOrNull()
                                            // A non-numeric createdAt is filed under today's date,
                                            // as is any activity with neither entryDate nor
                                            // completedAt.
                                            if (timestamp != null) {
                                                dateFormat.format(Date(timestamp))
                                            } else {
                                                dateFormat.format(Date())
                                            }
                                        } catch (e: Exception) {
                                            dateFormat.format(Date())
                                        }
                                    }
                                }
                                else -> {
                                    // Fallback to createdAt
                                    try {
                                        val timestamp = activity.createdAt.toLongOrNull()
                                        if (timestamp != null) {
                                            dateFormat.format(Date(timestamp))
                                        } else {
                                            dateFormat.format(Date())
                                        }
                                    } catch (e: Exception) {
                                        dateFormat.format(Date())
                                    }
                                }
                            }
                            // getOrPut creates the list the first time a date key appears, so each
                            // date maps to exactly one list.
                            grouped.getOrPut(dateStr) { mutableListOf() }.add(activity)
                        }
                        
                        // Sort by date descending (newest first)
                        grouped.toSortedMap(compareByDescending { it })
                    }
                    
                    _uiState.value = HistoryUiState.Success(entriesByDate)
                },
                onFailure = { error ->
                    _uiState.value = HistoryUiState.Error(error.message ?: "Failed to load history")
                }
            )
        }
    }
}
