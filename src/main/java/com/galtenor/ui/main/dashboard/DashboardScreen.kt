/*
 * Shows the signed-in user's dashboard from DashboardViewModel's uiState: a spinner while Loading,
 * a message with Retry on Error, and DashboardContent on Success. The loading is driven by a
 * lifecycle observer that a DisposableEffect registers and that asks the view model for the user's
 * data on every ON_RESUME. With no signed-in user, nothing is ever requested. DashboardContent
 * builds one scrolling column from the Success value: the greeting, three StatCard tiles from
 * weeklyStats, and a WeeklyChart of weeklyData whose bar heights are scaled against the week's
 * best day.
 */
package com.galtenor.ui.main.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.CardColors
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing
import com.galtenor.utils.formatCurrency
import java.util.Locale

/**
 * Dashboard of the signed-in user: name, total income, target balance, streak and the last seven
 * days. The data is (re)loaded every time the screen resumes.
 */
@Composable
fun DashboardScreen(
    onNotificationsClick: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // Read on every recomposition. When it is null, the observer never loads and Retry does
    // nothing, so the screen stays in whatever state the view model already holds.
    val userId = FirebaseAuth.getInstance().currentUser?.uid
    val uiState by viewModel.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // An observer added to a resumed lifecycle gets ON_RESUME at once, so this also does the
    // first load.
    DisposableEffect(lifecycleOwner, userId) {
        // Every ON_RESUME asks for the data again, so coming back from another screen or from the
        // background reloads the dashboard.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && userId != null) {
                viewModel.loadDashboardData(userId)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect must end with a DisposableEffectResult, and Compose runs it when the
        // keys change or the screen leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // The delegated uiState cannot be smart-cast, so it is copied into a local value to let each
    // branch read its own fields, such as state.message.
    when (val state = uiState) {
        is DashboardUiState.Loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        is DashboardUiState.Error -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "Error loading dashboard",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(Spacing.sm))
                    Text(
                        text = state.message,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(Spacing.md))
                    // Retry goes through forceRefresh rather than loadDashboardData, and only when
                    // a user id exists.
                    Button(onClick = { userId?.let { viewModel.forceRefresh(it) } }) {
                        Text(text = "Retry")
                    }
                }
            }
        }

        is DashboardUiState.Success -> DashboardContent(state, onNotificationsClick)
    }
}

@Composable
private fun DashboardContent(
    state: DashboardUiState.Success,
    onNotificationsClick: () -> Unit
) {
    val stats = state.weeklyStats
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.md)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the greeting take all the width the notifications button leaves
            // over, so a long name wraps instead of pushing the icon off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Welcome back,",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = state.userInfo.name,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
            }
            IconButton(onClick = onNotificationsClick) {
                Icon(Icons.Default.Notifications, contentDescription = "Notifications")
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
            // Both tiles carry weight 1f, so they split the row into equal halves whatever the
            // length of their values.
            StatCard("Total Income", stats.totalEarnings.formatCurrency(), CardColors.cardTeal, Modifier.weight(1f))
            StatCard("Target Balance", stats.targetBalance.formatCurrency(), CardColors.cardCoral, Modifier.weight(1f))
        }
        StatCard(
            "Current Streak",
            if (stats.streakDays == 1) "1 day" else "${stats.streakDays} days",
            CardColors.cardGreen,
            Modifier.fillMaxWidth()
        )

        Text(
            text = "This Week",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        WeeklyChart(state.weeklyData)
    }
}

@Composable
private fun StatCard(title: String, value: String, color: Color, modifier: Modifier) {
    // The text colour is picked from the card's background colour so that the title and value stay
    // readable on each tile colour.
    val textColor = CardColors.getTextColorForCard(color)
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(BorderRadius.medium),
        colors = CardDefaults.cardColors(containerColor = color),
        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
    ) {
        Column(modifier = Modifier.padding(Spacing.md)) {
            Text(text = title, color = textColor, style = MaterialTheme.typography.labelMedium)
            Spacer(modifier = Modifier.height(Spacing.xs))
            Text(
                text = value,
                color = textColor,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * One bar per day, scaled to the best day of the week; each day shows its earnings below.
 */
@Composable
private fun WeeklyChart(days: List<DailySummary>) {
    // The largest daily total becomes the scale. An empty list, or a week whose best total is zero
    // or less, falls back to 1.0, so the division below never divides by zero. For totals 0, 50
    // and 200 the scale is 200.
    val maxEarnings = days.maxOfOrNull { it.totalEarnings }?.takeIf { it > 0 } ?: 1.0
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BorderRadius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
    ) {
        // Bottom alignment lines up the foot of every day's column, so bars of different heights
        // all grow upward from the same line.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.md),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            days.forEach { day ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier
                            .width(24.dp)
                            .height((4 + 96 * (day.totalEarnings / maxEarnings)).dp)
                            .background(
                                if (day.completedActivities > 0) CardColors.cardTeal else CardColors.cardLightGray,
                                RoundedCornerShape(BorderRadius.xs)
                            )
                    )
                    Spacer(modifier = Modifier.height(Spacing.xs))
                    Text(text = day.date, style = MaterialTheme.typography.labelSmall)
                    Text(
                        text = String.format(Locale.getDefault(), "%.0f", day.totalEarnings),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}
