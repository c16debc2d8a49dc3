package com.galtenor.ui.main.dashboard

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtenor.data.cache.DashboardCache
import com.galtenor.domain.usecase.GetDashboardDataUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// ViewModel
@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val getDashboardDataUseCase: GetDashboardDataUseCase,
    private val dashboardCache: DashboardCache
) : ViewModel() {

    private val _uiState = MutableStateFlow<DashboardUiState>(DashboardUiState.Loading)
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()
    
    private var loadJob: Job? = null
    /**
     * Window in which a newer call supersedes this one; skipped for forced or invalidated loads.
     */
    private val DEBOUNCE_DELAY_MS = 300L // 300ms debounce

    /**
     * Load dashboard data.
     * Loads are debounced unless a refresh is forced or the cache is invalidated.
     */
    fun loadDashboardData(userId: String, forceRefresh: Boolean = false) {
        // Cancel any pending load
        loadJob?.cancel()
        
        // Each call cancels the previous job, so rapid calls within the 300 ms window collapse
        // into one load, and the latest userId wins.
        loadJob = viewModelScope.launch {
            // Check if cache is invalidated
            val shouldForceRefresh = forceRefresh || dashboardCache.isInvalidated(userId)
            
            Log.d("DashboardViewModel", "Loading dashboard data: userId=$userId, forceRefresh=$forceRefresh, shouldForceRefresh=$shouldForceRefresh, cacheInvalidated=${dashboardCache.isInvalidated(userId)}")
            
            // Debounce: wait a bit before loading (unless force refresh)
            if (!shouldForceRefresh) {
                // Cancellation during this wait ends the job before any state change or fetch.
                delay(DEBOUNCE_DELAY_MS)
            }
            
            // Only show loading if we don't have data yet or force refresh
            if (shouldForceRefresh) {
                // Forced loads always reset to Loading; otherwise existing Success data stays on
                // screen while reloading.
                _uiState.value = DashboardUiState.Loading
            } else if (_uiState.value !is DashboardUiState.Success) {
                // Only show loading if we don't have data yet
                _uiState.value = DashboardUiState.Loading
            }
            
            // A failure replaces the current state with Error, even when Success data was already
            // shown.
            getDashboardDataUseCase(userId, shouldForceRefresh).fold(
                onSuccess = { data ->
                    Log.d("DashboardViewModel", "Dashboard data loaded: totalEarnings=${data.weeklyStats.totalEarnings}, totalActivities=${data.weeklyStats.totalActivities}, weeklyDataSize=${data.weeklyData.size}")
                    
                    // Update UI state with the loaded data
                    _uiState.value = DashboardUiState.Success(
                        weeklyData = data.weeklyData,
                        weeklyStats = data.weeklyStats,
                        userInfo = data.userInfo
                    )
                    
                    Log.d("DashboardViewModel", "✅ UI state updated with new dashboard data")
                },
                onFailure = { exception ->
                    Log.e("DashboardViewModel", "Failed to load dashboard data", exception)
                    _uiState.value = DashboardUiState.Error(
                        exception.message ?: "Failed to load dashboard data"
                    )
                }
            )
        }
    }

    /**
     * Force refresh dashboard data
     */
    fun forceRefresh(userId: String) {
        Log.d("DashboardViewModel", "Force refreshing dashboard data for userId=$userId")
        // Skips the debounce and always resets the state to Loading first.
        loadDashboardData(userId, forceRefresh = true)
    }
}
