/*
 * Holds one notification's text, kind and time; it is unread unless read is passed.
 */
package com.galtenor.ui.main.notifications

import java.util.Date

data class Notification(
    val id: String,
    val title: String,
    val message: String,
    val type: NotificationType,
    val timestamp: Date,
    val read: Boolean = false
)
