package com.galtenor.ui.main.dashboard

/**
 * Weekly statistics shown on the dashboard.
 */
data class WeeklyStats(
    val totalEarnings: Double,         // Total Earnings
    val targetBalance: Double,         // Target Balance
    val bestDay: String,                // Best Day
    val completionRate: Double,         // Completion Rate (percentage)
    val streakDays: Int,                // Current Streak (days)
    // Optional weekly breakdown
    val totalActivities: Int = 0,
    val regularCount: Int = 0,
    val bonusCount: Int = 0,
    val jackpotCount: Int = 0
)
