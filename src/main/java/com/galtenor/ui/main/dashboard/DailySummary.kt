/*
 * One date's totals: earnings, duration, completed count, and regular, bonus and jackpot activity
 * counts.
 */
package com.galtenor.ui.main.dashboard

data class DailySummary(
    val date: String,
    val totalEarnings: Double,
    val completedActivities: Int,
    val totalDuration: Long,
    val regularActivities: Int,
    val bonusActivities: Int,
    val jackpotActivities: Int
)
