/*
 * Shows the signed-in user's activities as a list of coloured cards, driven by the state that
 * ActivitiesViewModel exposes. ActivitiesScreen takes the Firebase user id, asks the view model to
 * load that user's activities, and draws one branch per ActivitiesUiState case. Deletion runs
 * through a confirmation dialog kept per row, which passes the activity id and the user id to the
 * view model. ActivityItem draws one card with colours from CardColors, and EmptyActivitiesState
 * takes the list's place when nothing matches the current type filter.
 */
package com.galtenor.ui.main.activities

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityType
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.CardColors
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing

/**
 * Every callback defaults to a no-op. The three standard add options are forwarded as
 * onAddActivity with the matching ActivityType, while the other three menu options are passed
 * straight through to their own callbacks.
 */
@Composable
fun ActivitiesScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    onAddActivity: (ActivityType) -> Unit = {},
    onActivityClick: (Activity) -> Unit = {},
    onRealityIncomeSelected: () -> Unit = {},
    onGratitudeSelected: () -> Unit = {},
    onInvestmentAffirmationSelected: () -> Unit = {}
) {
    // Read again on every recomposition and null when no one is signed in. In that case neither
    // loading nor deleting is requested, and the screen shows whatever state the view model
    // already holds.
    val currentUserId = FirebaseAuth.getInstance().currentUser?.uid
    // Observed as Compose state, so each new value from the view model recomposes the branch
    // below.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered across recompositions. Null means no type filter, so the full list is shown.
    var selectedType by remember { mutableStateOf<ActivityType?>(null) }

    // Load activities for the signed-in user
    LaunchedEffect(currentUserId) {
        // The effect is keyed on the user id, so it runs again when a different account signs in
        // and reloads that account's list; a null id skips loading.
        currentUserId?.let { userId ->
            viewModel.loadActivities(userId)
        }
    }

    Scaffold(
        floatingActionButton = {
            ActivityTypeSelectionMenu(
                onRegularSelected = { onAddActivity(ActivityType.REGULAR) },
                onBonusSelected = { onAddActivity(ActivityType.BONUS) },
                onJackpotSelected = { onAddActivity(ActivityType.JACKPOT) },
                onRealityIncomeSelected = onRealityIncomeSelected,
                onGratitudeSelected = onGratitudeSelected,
                onInvestmentAffirmationSelected = onInvestmentAffirmationSelected
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Binding uiState to a local value lets the branches smart-cast it, which gives access
            // to activities in Success and message in Error.
            when (val state = uiState) {
                is ActivitiesUiState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is ActivitiesUiState.Success -> {
                    // Filter activities by type if needed
                    val filteredActivities = selectedType?.let { type ->
                        state.activities.filter { it.type == type }
                    } ?: state.activities

                    // With a filter set, the message is built from the enum name. For example,
                    // JACKPOT becomes "jackpot" after lowercasing and then "Jackpot", giving "No
                    // Jackpot activities found".
                    if (filteredActivities.isEmpty()) {
                        EmptyActivitiesState(
                            modifier = Modifier.fillMaxSize(),
                            message = if (selectedType != null) {
                                "No ${selectedType!!.name.lowercase().replaceFirstChar { it.uppercase() }} activities found"
                            } else {
                                "No activities yet"
                            }
                        )
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(Spacing.md),
                            verticalArrangement = Arrangement.spacedBy(Spacing.sm)
                        ) {
                            // No key is passed, so the remembered dialog flag belongs to the
                            // item's position in the list. Each row holds its own flag,
                            // independent of the other rows.
                            items(filteredActivities) { activity ->
                                var showDeleteDialog by remember { mutableStateOf(false) }

                                ActivityItem(
                                    activity = activity,
                                    onClick = { onActivityClick(activity) },
                                    onDelete = { showDeleteDialog = true }
                                )

                                // Ask for confirmation before deleting
                                if (showDeleteDialog) {
                                    // Confirming requests deletion only when a user id is
                                    // available, and closes the dialog in either case. Dismissing,
                                    // or tapping Cancel, just clears this row's flag.
                                    AlertDialog(
                                        onDismissRequest = { showDeleteDialog = false },
                                        title = { Text(text = "Delete Activity") },
                                        text = { Text(text = "Are you sure you want to delete this activity?") },
                                        confirmButton = {
                                            TextButton(
                                                onClick = {
                                                    currentUserId?.let { userId ->
                                                        viewModel.deleteActivity(activity.id, userId)
                                                    }
                                                    showDeleteDialog = false
                                                }
                                            ) {
                                                Text(text = "Delete")
                                            }
                                        },
                                        dismissButton = {
                                            TextButton(onClick = { showDeleteDialog = false }) {
                                                Text(text = "Cancel")
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                is ActivitiesUiState.Error -> {
                    // Shows a fixed heading above the view model's error text for the failure.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            Text(
                                text = "Error loading activities",
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Spacer(modifier = Modifier.height(Spacing.sm))
                            Text(
                                text = state.message,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }

                is ActivitiesUiState.ActivityCreated -> {
                    // Reset the state and reload the list after an activity was created
                    LaunchedEffect(Unit) {
                        // This branch draws nothing, so the content area stays blank until the
                        // next state arrives. The effect is keyed on Unit, so it runs once each
                        // time this branch enters composition: it calls clearState first and then
                        // reloads the current user's list.
                        viewModel.clearState()
                        currentUserId?.let { userId ->
                            viewModel.loadActivities(userId)
                        }
                    }
                }

                is ActivitiesUiState.Idle -> {
                    // Initial state, show loading
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Idle shows the same centred spinner as Loading until a load starts.
                        CircularProgressIndicator()
                    }
                }
            }

            // Button at top that clears the type filter
            if (selectedType != null) {
                // Appears in the top-right corner only while a type filter is active. Tapping it
                // sets selectedType back to null, so the unfiltered list returns.
                FloatingActionButton(
                    onClick = { selectedType = null },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Spacing.md),
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.primary,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = Elevation.medium
                    )
                ) {
                }
            }
        }
    }
}

/**
 * The whole card calls onClick. The Delete button calls only onDelete and does not delete anything
 * itself, leaving confirmation to the caller.
 */
@Composable
fun ActivityItem(
    activity: Activity,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    // A category colour takes priority. The colour for the activity's type is used only when
    // category is null.
    val cardColor = activity.category?.let { CardColors.getColorForCategory(it) }
        ?: CardColors.getColorForActivityType(activity.type)
    // The text colour depends on the card colour. The checks below compare it to Color.White
    // exactly, so only pure white counts as light text.
    val textColor = CardColors.getTextColorForCard(cardColor)

    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BorderRadius.medium),
        colors = CardDefaults.cardColors(containerColor = cardColor),
        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.md),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Activity content
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title
                Text(
                    text = activity.title,
                    color = textColor,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(Spacing.xs))

                // Description
                Text(
                    text = activity.description,
                    color = if (textColor == Color.White) {
                        // White text keeps more opacity (0.9) than other text colours (0.7), so
                        // the description stays readable on darker cards.
                        textColor.copy(alpha = 0.9f)
                    } else {
                        textColor.copy(alpha = 0.7f)
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Action buttons
            Column(
                verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                horizontalAlignment = Alignment.End
            ) {
                // Type badge
                Surface(
                    shape = RoundedCornerShape(BorderRadius.small),
                    color = textColor.takeIf { it == Color.White }?.copy(alpha = 0.3f)
                        ?: Color.Black.copy(alpha = 0.1f)
                ) {
                    // The badge background chosen above is translucent white at alpha 0.3 when the
                    // text is white, and black at alpha 0.1 otherwise, so it stands apart from
                    // both light and dark cards. The label is the raw enum name, for example
                    // BONUS.
                    Text(
                        text = activity.type.name,
                        modifier = Modifier.padding(
                            horizontal = Spacing.xs,
                            vertical = Spacing.xs
                        ),
                        color = textColor,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                // Delete button
                TextButton(
                    onClick = onDelete
                ) {
                    // Uses the card's text colour instead of the button's default colour, so the
                    // label matches the rest of the card.
                    Text(
                        text = "Delete",
                        color = textColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

/**
 * Both parameters have defaults; without arguments it shows "No activities yet".
 */
@Composable
fun EmptyActivitiesState(
    modifier: Modifier = Modifier,
    message: String = "No activities yet"
) {
    // fillMaxSize is added to whatever modifier is passed in, so the column is centred in all
    // available space even if the caller sized it differently.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Spacing.md)
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.titleLarge
            )
            // This fixed hint appears under every message, including the message shown when a type
            // filter matches nothing.
            Text(
                text = "Tap the + button to add your first activity",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
