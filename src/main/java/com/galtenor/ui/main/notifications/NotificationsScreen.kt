/*
 * Builds the notifications list from the signed-in user's activities, fetched straight from a
 * remembered ActivityRepository instead of through a view model. produceState holds a nullable
 * Result: null while fetching, then success or failure once getActivities returns, with a success
 * mapped through notificationsFrom. The Scaffold body picks a spinner, an error text, an empty
 * message or a lazy list of NotificationItem cards from that one value. notificationsFrom decides
 * the title, message, type and timestamp of each entry, and NotificationItem decides the icon,
 * colour and whether the time is shown.
 */
package com.galtenor.ui.main.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.CardColors
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing
import com.galtenor.utils.formatCurrency
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Nothing stores notifications, so they are derived from the signed-in user's activities: a
 * completed activity is an ACTIVITY notification, a pending or running one a REMINDER.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(
    onBack: () -> Unit
) {
    val userId = FirebaseAuth.getInstance().currentUser?.uid
    // Remembered so recompositions reuse one repository instead of creating a new one each time.
    val activityRepository = remember { ActivityRepository() }
    // Null while loading; a failed load gives a failure result.
    val notifications by produceState<Result<List<Notification>>?>(initialValue = null, userId) {
        value = if (userId == null) {
            // Without a user, an empty success is produced, so the screen shows "No notifications
            // yet" rather than spinning forever.
            Result.success(emptyList())
        } else {
            // Result.map transforms only a success; a failure from getActivities passes through
            // unchanged and is shown as the error text below.
            activityRepository.getActivities(userId).map { notificationsFrom(it) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Notifications", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.Center
        ) {
            // Copying the delegated state into a local lets the when below smart-cast result and
            // list.
            val result = notifications
            // A success always carries a list, so a null here can only mean a failure once result
            // is known to be non-null.
            val list = result?.getOrNull()
            when {
                result == null -> CircularProgressIndicator()
                // The exception's own message is shown when there is one; otherwise a fixed
                // fallback text is used.
                list == null -> Text(
                    text = result.exceptionOrNull()?.message ?: "Failed to load notifications",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
                list.isEmpty() -> Text(
                    text = "No notifications yet",
                    style = MaterialTheme.typography.titleMedium
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(Spacing.md),
                    verticalArrangement = Arrangement.spacedBy(Spacing.sm)
                ) {
                    // Each activity yields at most one notification, and its id gets a
                    // "-completed" or "-reminder" suffix, so keys stay unique as long as activity
                    // ids do.
                    items(list, key = { it.id }) { notification ->
                        NotificationItem(notification)
                    }
                }
            }
        }
    }
}

/**
 * Completed activities become ACTIVITY notifications, pending and in-progress ones REMINDERs;
 * cancelled ones give none. Newest first.
 */
internal fun notificationsFrom(activities: List<Activity>): List<Notification> =
    activities.mapNotNull { activity ->
        when (activity.status) {
            ActivityStatus.COMPLETED -> Notification(
                id = "${activity.id}-completed",
                title = "Activity completed",
                message = activity.earnedAmount?.let { "You completed \"${activity.title}\" and earned ${it.formatCurrency()}" }
                    ?: "You completed \"${activity.title}\"",
                type = NotificationType.ACTIVITY,
                timestamp = millisToDate(activity.completedAt ?: activity.updatedAt)
            )
            ActivityStatus.PENDING, ActivityStatus.IN_PROGRESS -> Notification(
                id = "${activity.id}-reminder",
                title = "Pending activity",
                message = "\"${activity.title}\" is waiting to be completed",
                type = NotificationType.REMINDER,
                timestamp = millisToDate(activity.createdAt)
            )
            ActivityStatus.CANCELLED -> null
        }
    }.sortedByDescending { it.timestamp }

// The app stores activity times as epoch milliseconds; anything else sorts last.
private fun millisToDate(value: String?): Date = Date(value?.toLongOrNull() ?: 0L)

@Composable
private fun NotificationItem(notification: Notification) {
    // Picks the icon and its tint together as a pair. Since the when is an expression, every
    // NotificationType needs a branch.
    val (icon, color) = when (notification.type) {
        NotificationType.ACTIVITY -> Icons.Default.CheckCircle to CardColors.cardGreen
        NotificationType.ACHIEVEMENT -> Icons.Default.Star to CardColors.cardOrange
        NotificationType.REMINDER -> Icons.Default.Notifications to CardColors.cardCoral
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BorderRadius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.md),
            verticalAlignment = Alignment.Top
        ) {
            // The type's enum name doubles as the icon's accessibility description.
            Icon(icon, contentDescription = notification.type.name, tint = color)
            Spacer(modifier = Modifier.width(Spacing.md))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = notification.title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(Spacing.xs))
                Text(text = notification.message, style = MaterialTheme.typography.bodyMedium)
                // Date(0) is what millisToDate returns for a missing or non-numeric time, so this
                // check hides the time line for those entries instead of printing the epoch start.
                if (notification.timestamp.time > 0) {
                    Spacer(modifier = Modifier.height(Spacing.xs))
                    Text(
                        text = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(notification.timestamp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}
