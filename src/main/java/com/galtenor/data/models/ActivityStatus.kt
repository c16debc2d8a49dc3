/*
 * The status values an activity takes; unrecognised stored text maps to PENDING.
 */
package com.galtenor.data.models

enum class ActivityStatus {
    PENDING,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED
}
