/*
 * Repeat rule, defaulting to daily with no listed days and no end.
 */
package com.galtenor.data.models

data class Recurrence(
    val type: RecurrenceType = RecurrenceType.DAILY,
    val days: List<Int> = emptyList(),
    val endDate: String? = null
)
