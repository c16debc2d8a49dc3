/*
 * Milestone record whose defaults allow construction with no arguments; completedAt stays null by
 * default.
 */
package com.galtenor.data.models

data class Milestone(
    val title: String = "",
    val completed: Boolean = false,
    val completedAt: String? = null
)
