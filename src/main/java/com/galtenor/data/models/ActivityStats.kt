/*
 * Holds aggregate activity figures, with every count and total starting at zero.
 */
package com.galtenor.data.models

data class ActivityStats(
    val totalEarnings: Double = 0.0,
    val completedCount: Int = 0,
    val pendingCount: Int = 0,
    val streakDays: Int = 0
)
