/*
 * Shows one activity for the signed-in Firebase user and lets them start, pause and complete it
 * through a Hilt-provided view model. ActivityTrackingScreen collects the view model's UI state
 * and asks it to load the activity. It then shows one of four views: a spinner, an error with a
 * way back, a completion message, or the full ActivityTrackingContent. The content composable
 * holds no state of its own: elapsed time, running flag and earnings come from the view model
 * state. Button presses go back up as callbacks to startActivity, pauseActivity and
 * completeActivity. DetailRow lays out the label and value pairs in the details card.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.Milestone
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing
import com.galtenor.utils.formatCurrency

/**
 * Entry composable for the screen. onActivityCompleted is not called directly on a button press;
 * it is handed to the view model as the callback of completeActivity.
 */
@Composable
fun ActivityTrackingScreen(
    activityId: String,
    viewModel: ActivityTrackingViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit,
    onActivityCompleted: () -> Unit = {}
) {
    // Read from FirebaseAuth on every recomposition. If nobody is signed in, userId is null,
    // loadActivity is never called, and the screen stays in whatever state the view model starts
    // with.
    val currentUser = FirebaseAuth.getInstance().currentUser
    val userId = currentUser?.uid
    // Each new value emitted by uiState triggers a recomposition with the new state.
    val uiState by viewModel.uiState.collectAsState()
    
    // Load activity when screen is displayed
    LaunchedEffect(activityId, userId) {
        if (userId != null) {
            // The effect is keyed on both activityId and userId. A change to either one cancels
            // the running effect and starts a new one, so signing in after the first composition
            // still loads the activity.
            viewModel.loadActivity(activityId, userId)
        }
    }
    
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Binding uiState to a local val lets each branch read the fields of the smart-cast
        // subtype. The delegated property itself cannot be smart-cast.
        when (val state = uiState) {
            is ActivityTrackingUiState.Loading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
            is ActivityTrackingUiState.Success -> {
                val activity = state.activity
                // All timer values are passed straight from the Success state. Updating
                // elapsedTime, isRunning or earnings in the view model is the only way the timer
                // display changes.
                ActivityTrackingContent(
                    activity = activity,
                    onStart = { viewModel.startActivity() },
                    onPause = { viewModel.pauseActivity() },
                    onComplete = { duration, milestones ->
                        viewModel.completeActivity(duration, milestones) {
                            // Runs only when the view model invokes the callback it was given. Any
                            // navigation tied to completion therefore waits for whatever
                            // completeActivity does first.
                            onActivityCompleted()
                        }
                    },
                    elapsedTime = state.elapsedTime,
                    isRunning = state.isRunning,
                    earnings = state.earnings,
                    modifier = Modifier.fillMaxSize()
                )
            }
            is ActivityTrackingUiState.Error -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(Spacing.md)
                    ) {
                        Text(
                            "Error loading activity",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.error
                        )
                        Text(
                            state.message,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // The only exit offered from the error view. No retry is offered, because
                        // loadActivity is only called again when activityId or userId changes.
                        Button(onClick = onNavigateBack) {
                            Text("Go Back")
                        }
                    }
                }
            }
            is ActivityTrackingUiState.Completed -> {
                // The completed view has no button of its own. Leaving it depends on what the
                // caller does in onActivityCompleted.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(Spacing.md)
                    ) {
                        Text(
                            "Activity Completed!",
                            style = MaterialTheme.typography.headlineSmall,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }
        }
    }
}

/**
 * Stateless body of the success view. onComplete receives a duration in milliseconds and a
 * milestone list; the timer path always sends an empty list, and the completion card sends 0L with
 * the activity's own milestones.
 */
@Composable
fun ActivityTrackingContent(
    activity: Activity,
    onStart: () -> Unit,
    onPause: () -> Unit,
    onComplete: (Long, List<Milestone>) -> Unit,
    elapsedTime: Long,
    isRunning: Boolean,
    earnings: Double,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.lg)
    ) {
        // Activity Header
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(BorderRadius.large),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(Spacing.md + Spacing.xs),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm)
            ) {
                Text(
                    activity.title,
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Bold
                )
                // Used as an expression, this when must cover every ActivityType. A new enum
                // constant needs a colour here before this compiles.
                val typeColor = when (activity.type) {
                    ActivityType.REGULAR -> MaterialTheme.colorScheme.primary
                    ActivityType.BONUS -> MaterialTheme.colorScheme.tertiary
                    ActivityType.JACKPOT -> MaterialTheme.colorScheme.secondary
                    ActivityType.REALITY_INCOME -> MaterialTheme.colorScheme.primaryContainer
                    ActivityType.GRATITUDE -> MaterialTheme.colorScheme.tertiaryContainer
                    ActivityType.INVESTMENT_AFFIRMATION -> MaterialTheme.colorScheme.secondaryContainer
                }
                
                Surface(
                    shape = RoundedCornerShape(BorderRadius.small),
                    color = typeColor
                ) {
                    // Shows the raw enum constant name, underscores included, for example
                    // REALITY_INCOME.
                    Text(
                        activity.type.name,
                        modifier = Modifier.padding(horizontal = Spacing.sm, vertical = Spacing.xs),
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }

        // Description Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(BorderRadius.large),
            elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
        ) {
            Column(
                modifier = Modifier.padding(Spacing.md),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm)
            ) {
                Text(
                    "Description",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    activity.description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Activity Type Specific Details
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(BorderRadius.large),
            elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
        ) {
            Column(
                modifier = Modifier.padding(Spacing.md),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm)
            ) {
                when (activity.type) {
                    ActivityType.REGULAR -> {
                        // A null duration is shown as "0 minutes". In that case the timer below is
                        // not shown, because it requires a non-null duration.
                        DetailRow("Target Duration", "${activity.duration ?: 0} minutes")
                        activity.targetAmount?.let {
                            // For REGULAR activities targetAmount is labelled as an hourly rate.
                            // Other types label the same field as a reward or a value.
                            DetailRow("Hourly Rate", formatCurrency(it))
                        }
                    }
                    ActivityType.BONUS -> {
                        activity.targetAmount?.let {
                            DetailRow("Reward Amount", formatCurrency(it))
                        }
                    }
                    ActivityType.JACKPOT -> {
                        activity.targetAmount?.let {
                            DetailRow("Reward Amount", formatCurrency(it))
                        }
                    }
                    ActivityType.REALITY_INCOME -> {
                        activity.targetAmount?.let {
                            DetailRow("Value", formatCurrency(it))
                        }
                        // REALITY_INCOME repeats the description already shown in the Description
                        // card, unless it is blank or only whitespace.
                        if (activity.description.isNotBlank()) {
                            DetailRow("Description", activity.description)
                        }
                    }
                    ActivityType.GRATITUDE, ActivityType.INVESTMENT_AFFIRMATION -> {
                        activity.content?.let {
                            // Content is cut to 100 characters and "..." is added only when
                            // something was cut. A 150-character text shows as 103 characters,
                            // while a text of exactly 100 shows unchanged.
                            DetailRow("Content", it.take(100) + if (it.length > 100) "..." else "")
                        }
                    }
                }
            }
        }

        // Timer section for regular activities with a duration
        if (activity.type == ActivityType.REGULAR && activity.duration != null) {
            // Minutes are converted to milliseconds, and the L suffix makes the product a Long;
            // for example, 25 minutes gives 25 × 60 × 1000 = 1,500,000. The timer's completion is
            // forwarded with an empty milestone list, so no milestones are sent on this path.
            ActivityTimer(
                targetDurationMillis = activity.duration * 60 * 1000L,
                elapsedTime = elapsedTime,
                isRunning = isRunning,
                earnings = earnings,
                onStart = onStart,
                onPause = onPause,
                onComplete = { duration ->
                    onComplete(duration, emptyList())
                }
            )
        } else {
            // Other activities show a completion button
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(BorderRadius.large),
                elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
            ) {
                Column(
                    modifier = Modifier.padding(Spacing.lg),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(Spacing.md)
                ) {
                    Text(
                        "Complete this activity to earn",
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Formatted as in the detail rows above; a null amount shows as 0.
                    Text(
                        formatCurrency(activity.targetAmount ?: 0.0),
                        style = MaterialTheme.typography.displaySmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                    
                    // Show milestones for jackpot
                    if (activity.type == ActivityType.JACKPOT && activity.milestones.isNotEmpty()) {
                        // Adds extra space on top of the column's Spacing.md gap to set the
                        // milestone list apart from the amount.
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            "Milestones",
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold
                        )
                        // One row per milestone in list order, showing its title and current
                        // completed flag.
                        activity.milestones.forEach { milestone ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    milestone.title,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                // A null onCheckedChange makes the checkbox display-only, so
                                // nothing on this screen can change a milestone's completed flag.
                                Checkbox(
                                    checked = milestone.completed,
                                    onCheckedChange = null // Read-only for tracking
                                )
                            }
                        }
                    }
                    
                    // Sends a zero duration, since no timer ran, and the activity's milestones
                    // exactly as loaded. This happens for every non-timer type, even those whose
                    // milestones are never shown.
                    Button(
                        onClick = {
                            onComplete(0L, activity.milestones)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary
                        )
                    ) {
                        Text("Complete Activity")
                    }
                }
            }
        }
    }
}

/**
 * Puts the label at the start and the value at the end of a full-width row, with free space
 * between them.
 */
@Composable
fun DetailRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // No line limit is set, so a long value such as the 103-character content preview wraps
        // onto more lines instead of being cut.
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}
