/*
 * Loads an activity and its owner's user record in parallel, then drives a one-second timer that
 * turns elapsed wall-clock time into earnings at an hourly rate, publishing each step through a
 * single state flow. loadActivity must succeed before startActivity or pauseActivity do anything,
 * since both only act on a Success state. The timer, pause and the earnings formula share
 * startTime, savedElapsedTime and hourlyRate. completeActivity cancels the timer and passes the
 * final result to the use case.
 */
package com.galtenor.ui.main.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.Milestone
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.domain.usecase.CompleteActivityUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ActivityTrackingViewModel @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val userRepository: UserRepository,
    private val completeActivityUseCase: CompleteActivityUseCase
) : ViewModel() {

    /**
     * Starts as Loading; only Success states let the timer methods act.
     */
    private val _uiState = MutableStateFlow<ActivityTrackingUiState>(ActivityTrackingUiState.Loading)
    val uiState: StateFlow<ActivityTrackingUiState> = _uiState.asStateFlow()

    /**
     * startTime is the wall-clock moment of the latest start; savedElapsedTime is the time
     * gathered before that start, so elapsed time is their sum plus the time since startTime.
     */
    private var startTime: Long = 0L
    private var savedElapsedTime: Long = 0L
    /**
     * Set only by loadActivity and read on every tick and pause, so earnings stay 0.0 for
     * non-regular activities.
     */
    private var hourlyRate: Double = 0.0
    private var timerJob: Job? = null

    /**
     * Loads the activity and user data concurrently.
     */
    fun loadActivity(activityId: String, userId: String) {
        viewModelScope.launch {
            _uiState.value = ActivityTrackingUiState.Loading

            // Launch both requests in parallel
            val activityDeferred = async(Dispatchers.IO) {
                activityRepository.getActivity(activityId)
            }
            val userDeferred = async(Dispatchers.IO) {
                userRepository.getUser(userId)
            }

            // The activity is awaited first; if it fails or is rejected, the user result is never
            // read.
            val activityResult = activityDeferred.await()
            if (activityResult.isFailure) {
                _uiState.value = ActivityTrackingUiState.Error(
                    activityResult.exceptionOrNull()?.message ?: "Failed to load activity"
                )
                return@launch
            }

            val activity = activityResult.getOrNull()
            // An activity owned by another user gives the same error as a missing one.
            if (activity == null || activity.userId != userId) {
                _uiState.value = ActivityTrackingUiState.Error("Activity not found")
                return@launch
            }

            val userResult = userDeferred.await()
            if (activity.type == ActivityType.REGULAR) {
                // Determine the hourly rate from user SIS rates or activity target
                hourlyRate = if (userResult.isSuccess) {
                    // The rate falls back from the user's regularHourly to the activity's
                    // targetAmount, then to 0.0. For example, with no sisRates and a targetAmount
                    // of 20.0, the rate is 20.0.
                    userResult.getOrNull()?.sisRates?.regularHourly ?: (activity.targetAmount ?: 0.0)
                } else {
                    (activity.targetAmount ?: 0.0)
                }
            } else {
                // Only regular activities earn an hourly rate
                hourlyRate = 0.0
            }

            _uiState.value = ActivityTrackingUiState.Success(
                activity = activity,
                elapsedTime = 0L,
                isRunning = false,
                earnings = 0.0
            )
        }
    }

    /**
     * Starts or resumes the timer.
     */
    fun startActivity() {
        val currentState = _uiState.value
        // A running timer makes repeated calls no-ops, so only one timer loop is started.
        if (currentState is ActivityTrackingUiState.Success && !currentState.isRunning) {
            startTime = System.currentTimeMillis()
            savedElapsedTime = currentState.elapsedTime
            // Shown as running at once (not only from the first tick), so a second tap within
            // that second cannot start a second loop.
            _uiState.value = currentState.copy(isRunning = true)

            // Update status in persistent storage
            viewModelScope.launch(Dispatchers.IO) {
                // Runs on its own coroutine; the timer does not wait for it or check its outcome.
                activityRepository.startActivity(currentState.activity.id)
            }

            // Start lightweight timer loop
            timerJob = viewModelScope.launch {
                while (true) {
                    delay(1000L) // Update UI every second
                    // Example: 90,000 ms saved plus 30,000 ms since start gives 120,000 ms, about
                    // 0.0333 hours, which at a rate of 18.0 earns 0.6.
                    val elapsed = savedElapsedTime + (System.currentTimeMillis() - startTime)
                    val hours = elapsed / (1000.0 * 60 * 60)
                    val wage = hours * hourlyRate
                    // Each tick rebuilds the state from the activity captured at start, not from
                    // the latest state.
                    _uiState.value = ActivityTrackingUiState.Success(
                        activity = currentState.activity,
                        elapsedTime = elapsed,
                        isRunning = true,
                        earnings = wage
                    )
                }
            }
        }
    }

    /**
     * Pauses the timer and keeps the elapsed time.
     */
    fun pauseActivity() {
        // Cancelling before reading the state stops a late tick from overwriting the paused
        // values.
        timerJob?.cancel()
        timerJob = null
        val currentState = _uiState.value
        if (currentState is ActivityTrackingUiState.Success) {
            // The saved time runs up to this moment, not only to the last one-second tick.
            if (currentState.isRunning) savedElapsedTime += System.currentTimeMillis() - startTime
            else savedElapsedTime = currentState.elapsedTime
            _uiState.value = currentState.copy(
                elapsedTime = savedElapsedTime,
                isRunning = false,
                earnings = savedElapsedTime / (1000.0 * 60 * 60) * hourlyRate
            )
        }
    }

    /**
     * Completes the activity, invoking any required business logic.
     */
    fun completeActivity(duration: Long, milestones: List<Milestone>, onComplete: () -> Unit) {
        // The timer is stopped here, but the recorded duration is whatever the caller passes, not
        // the elapsed time.
        timerJob?.cancel()
        timerJob = null
        val currentState = _uiState.value
        if (currentState is ActivityTrackingUiState.Success) {
            viewModelScope.launch {
                // Loading is shown while the use case runs; onComplete is called only after
                // success.
                _uiState.value = ActivityTrackingUiState.Loading
                val result = completeActivityUseCase(
                    activityId = currentState.activity.id,
                    userId = currentState.activity.userId,
                    actualDuration = duration,
                    milestones = milestones
                )
                result.fold(
                    onSuccess = {
                        _uiState.value = ActivityTrackingUiState.Completed
                        onComplete()
                    },
                    onFailure = { throwable ->
                        _uiState.value = ActivityTrackingUiState.Error(
                            throwable.message ?: "Failed to complete activity"
                        )
                    }
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the tick loop so it no longer updates the state after the ViewModel is cleared.
        timerJob?.cancel()
    }
}
