package com.galtenor.domain.usecase

import com.galtenor.ui.main.dashboard.DailySummary
import com.galtenor.ui.main.dashboard.UserInfo
import com.galtenor.ui.main.dashboard.WeeklyStats

/**
 * Data class containing dashboard data.
 */
data class DashboardData(
    val weeklyData: List<DailySummary>,
    val weeklyStats: WeeklyStats,
    val userInfo: UserInfo
)
