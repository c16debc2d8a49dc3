/*
 * Drives an activities screen through one UI state flow, using use cases to fetch, create,
 * complete and delete activities, and the repository and cache directly to start one. A load shows
 * any cached list first and then always fetches fresh data. Unforced loads are debounced, and each
 * load cancels the one before it, so only the latest request finishes. Changes patch the shown
 * list from the cache where they can. Some fall back to loadActivities when no list is shown or
 * the cache has no data.
 */
package com.galtenor.ui.main.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtenor.data.cache.ActivityCache
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.Milestone
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.domain.usecase.CompleteActivityUseCase
import com.galtenor.domain.usecase.CreateActivityUseCase
import com.galtenor.domain.usecase.DeleteActivityUseCase
import com.galtenor.domain.usecase.GetActivitiesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ActivitiesViewModel - Serves activities from ActivityCache where possible
 */
@HiltViewModel
class ActivitiesViewModel @Inject constructor(
    private val getActivitiesUseCase: GetActivitiesUseCase,
    private val createActivityUseCase: CreateActivityUseCase,
    private val completeActivityUseCase: CompleteActivityUseCase,
    private val deleteActivityUseCase: DeleteActivityUseCase,
    private val activityRepository: ActivityRepository,
    private val activityCache: ActivityCache
) : ViewModel() {

    /**
     * Starts at Idle. Every public method writes here, so when a load and a change overlap, the
     * last write wins.
     */
    private val _uiState = MutableStateFlow<ActivitiesUiState>(ActivitiesUiState.Idle)
    val uiState: StateFlow<ActivitiesUiState> = _uiState.asStateFlow()

    /**
     * Holds only the latest load. Each loadActivities call cancels it first, so an earlier, slower
     * fetch cannot overwrite newer results.
     */
    private var loadJob: Job? = null
    /**
     * Unforced loads wait this long first. Because each call cancels the waiting one, a burst of
     * calls within 300 ms ends in a single fetch.
     */
    private val DEBOUNCE_DELAY_MS = 300L

    fun loadActivities(userId: String, forceRefresh: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A forced refresh skips both the wait and the cache: forceRefresh = true goes
            // straight to Loading and then to the fetch.
            if (!forceRefresh) delay(DEBOUNCE_DELAY_MS)

            // Try cache first
            val cached = if (forceRefresh) null else activityCache.getActivities(userId)

            if (cached == null) {
                _uiState.value = ActivitiesUiState.Loading
            } else {
                _uiState.value = ActivitiesUiState.Success(cached)
            }

            // The fetch always reads the repository (and refreshes the cache), so edits written
            // straight to the repository reach the list even when a cached copy was shown first.
            val result = getActivitiesUseCase(userId, forceRefresh = true)

            // The list equality check keeps a fetched list that matches the cached one from being
            // emitted a second time.
            result.onSuccess { activities ->
                if (activities != cached) {
                    _uiState.value = ActivitiesUiState.Success(activities)
                }
            }.onFailure { error ->
                if (cached == null) {
                    // If a cached list is on screen, a failed fetch leaves it there. Error appears
                    // only when nothing was shown.
                    _uiState.value = ActivitiesUiState.Error(
                        error.message ?: "Failed to load activities"
                    )
                }
            }
        }
    }

    fun createActivity(activity: Activity) {
        viewModelScope.launch {
            // Loading is set before validation, so an empty user ID shows Loading and then Error,
            // replacing any list on screen.
            _uiState.value = ActivitiesUiState.Loading

            // The user ID is checked before anything is written.
            if (activity.userId.isEmpty()) {
                _uiState.value = ActivitiesUiState.Error("Invalid user ID")
                return@launch
            }
            val result = createActivityUseCase(activity)

            result.onSuccess {
                // ActivityCreated carries no list, so the shown list is replaced until a later
                // load or clearState.
                _uiState.value = ActivitiesUiState.ActivityCreated
            }.onFailure { error ->
                _uiState.value = ActivitiesUiState.Error(
                    error.message ?: "Failed to create activity"
                )
            }
        }
    }

    fun clearState() {
        // Does not cancel loadJob, so an unfinished load can still replace Idle when it completes.
        _uiState.value = ActivitiesUiState.Idle
    }

    fun startActivity(activityId: String, userId: String) {
        viewModelScope.launch {
            activityRepository.startActivity(activityId)
                .onSuccess {
                    // Update cache
                    val activity = activityCache.getActivity(activityId, userId)
                    if (activity != null) {
                        // Copies the cached entry with IN_PROGRESS and the current epoch millis as
                        // a string, then writes it back so later cache reads match the list.
                        val updated = activity.copy(
                            status = ActivityStatus.IN_PROGRESS,
                            updatedAt = System.currentTimeMillis().toString()
                        )
                        activityCache.updateActivity(activityId, userId, updated)

                        // Update UI immediately, or reload if no list is shown
                        (_uiState.value as? ActivitiesUiState.Success)?.let { currentState ->
                            val updatedList = currentState.activities.map {
                                // Only the entry with the matching id is swapped; order and the
                                // other entries stay the same.
                                if (it.id == activityId) updated else it
                            }
                            // If no Success list is on screen, the elvis branch below starts a
                            // debounced load instead.
                            _uiState.value = ActivitiesUiState.Success(updatedList)
                        } ?: loadActivities(userId)
                    } else {
                        // Fallback: reload
                        loadActivities(userId)
                    }
                }
                .onFailure { error ->
                    _uiState.value = ActivitiesUiState.Error(
                        error.message ?: "Failed to start activity"
                    )
                }
        }
    }

    fun completeActivity(
        activityId: String,
        userId: String,
        duration: Long? = null,
        milestones: List<Milestone> = emptyList()
    ) {
        viewModelScope.launch {
            // On success, the UI shows whatever the cache then holds for this user. With no cached
            // list, it falls back to a debounced loadActivities.
            completeActivityUseCase(activityId, userId, duration, milestones)
                .onSuccess {
                    // Update UI from cache
                    val cached = activityCache.getActivities(userId)
                    if (cached != null) {
                        _uiState.value = ActivitiesUiState.Success(cached)
                    } else {
                        loadActivities(userId)
                    }
                }
                .onFailure { error ->
                    _uiState.value = ActivitiesUiState.Error(
                        error.message ?: "Failed to complete activity"
                    )
                }
        }
    }

    fun deleteActivity(activityId: String, userId: String) {
        viewModelScope.launch {
            // Optimistic update - remove from UI immediately
            val currentState = _uiState.value
            // Only a shown list is trimmed. In any other state nothing changes until the delete
            // returns.
            if (currentState is ActivitiesUiState.Success) {
                val optimisticallyUpdatedList = currentState.activities.filter { it.id != activityId }
                _uiState.value = ActivitiesUiState.Success(optimisticallyUpdatedList)
            }

            deleteActivityUseCase(activityId, userId)
                .onSuccess {
                    android.util.Log.d("ActivitiesViewModel", "Activity deleted successfully")

                    // Update from cache to ensure consistency
                    val cached = activityCache.getActivities(userId)
                    // If the cache has no list for the user, the trimmed list stays as shown.
                    if (cached != null) {
                        val state = _uiState.value
                        if (state is ActivitiesUiState.Success) {
                            // Emits again only when the cache differs from the trimmed list, for
                            // example when the cache still holds the item or other entries
                            // changed.
                            if (cached != state.activities) {
                                _uiState.value = ActivitiesUiState.Success(cached)
                            }
                        } else {
                            _uiState.value = ActivitiesUiState.Success(cached)
                        }
                    }
                }
                .onFailure { error ->
                    val errorMessage = error.message ?: "Failed to delete activity"
                    android.util.Log.e("ActivitiesViewModel", "Failed to delete activity: $errorMessage")

                    // Rollback: reload to get correct state
                    loadActivities(userId, forceRefresh = false)

                    // Error is set right after the reload is launched. That reload waits the
                    // debounce delay and then writes Loading or the cached list over this Error.
                    _uiState.value = ActivitiesUiState.Error(errorMessage)
                }
        }
    }
}
