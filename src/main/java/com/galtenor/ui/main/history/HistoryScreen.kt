/*
 * Lists the signed-in user's activity history from HistoryViewModel's uiState, showing a spinner,
 * an error text, an empty message, or a lazy list. The view model is asked to load once for each
 * user id when the screen enters composition; unlike the dashboard, nothing reloads it on resume.
 * On Success, entriesByDate is walked in its own order, and each date adds one header item
 * followed by one HistoryEntry card per activity. Every item gets a stable key so the list can
 * keep scroll position and item state across updates.
 */
package com.galtenor.ui.main.history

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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.CardColors
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing

/**
 * The signed-in user's activities under one heading per date, newest date first.
 */
@Composable
fun HistoryScreen(
    viewModel: HistoryViewModel = hiltViewModel()
) {
    val userId = FirebaseAuth.getInstance().currentUser?.uid
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on userId, so the load runs when the screen first composes and again only if the
    // signed-in user changes. A null id requests nothing.
    LaunchedEffect(userId) {
        userId?.let { viewModel.loadHistory(it) }
    }

    // The delegated uiState is copied into a local value so each branch can be smart-cast to its
    // own state type.
    when (val state = uiState) {
        is HistoryUiState.Loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        is HistoryUiState.Error -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = state.message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        is HistoryUiState.Success -> {
            // An empty map shows a single centred message instead of an empty list.
            if (state.entriesByDate.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = "No history yet", style = MaterialTheme.typography.titleMedium)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(Spacing.md),
                    verticalArrangement = Arrangement.spacedBy(Spacing.sm)
                ) {
                    // The view model already sorts the dates, newest first.
                    state.entriesByDate.forEach { (date, activities) ->
                        item(key = date) {
                            // The header key is the bare date, while activity keys carry a "/" and
                            // an id, so a header can never share a key with one of its own
                            // entries.
                            Text(
                                text = date,
                                modifier = Modifier.padding(top = Spacing.sm),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // LazyColumn rejects duplicate keys, so each activity id must be unique
                        // within its date. The date prefix lets the same id appear under two
                        // different dates, for example "D/7" and "E/7".
                        items(activities, key = { "$date/${it.id}" }) { activity ->
                            HistoryEntry(activity)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun HistoryEntry(activity: Activity) {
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
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = activity.title.ifEmpty { activity.content ?: "" },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(Spacing.xs))
                Text(
                    text = activity.status.name.lowercase().replaceFirstChar { it.uppercase() },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(
                text = activity.type.name.replace('_', ' '),
                color = CardColors.getColorForActivityType(activity.type),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
