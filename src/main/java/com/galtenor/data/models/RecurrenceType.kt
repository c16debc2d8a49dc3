/*
 * Lists the three repeat frequencies a Recurrence can take.
 */
package com.galtenor.data.models

enum class RecurrenceType {
    DAILY, WEEKLY, MONTHLY
}
