/*
 * Models the dashboard screen as exactly one of three states: loading, loaded weekly data with
 * user info, or an error message.
 */
package com.galtenor.ui.main.dashboard

// UI State
sealed class DashboardUiState {
    object Loading : DashboardUiState()
    
    data class Success(
        val weeklyData: List<DailySummary>,
        val weeklyStats: WeeklyStats,
        val userInfo: UserInfo
    ) : DashboardUiState()
    
    data class Error(val message: String) : DashboardUiState()
}
