/*
 * Names the three kinds of notification that a Notification's type can hold.
 */
package com.galtenor.ui.main.notifications

enum class NotificationType {
    ACTIVITY,
    ACHIEVEMENT,
    REMINDER
}
