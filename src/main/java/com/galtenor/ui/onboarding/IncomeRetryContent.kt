/*
 * Shows an error panel for a user whose income data is missing, with a button that reloads the
 * user record. The button launches refreshUserData on the caller's scope. That call raises
 * isLoadingData while it fetches and writes any loaded user into userData, so the surrounding
 * composition reacts through these two shared states.
 */
package com.galtenor.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope, so it can only be used inside a Column's content. The inner Column then
 * adds its own padding and spacing.
 */
@Composable
internal fun ColumnScope.IncomeRetryContent(
    scope: kotlinx.coroutines.CoroutineScope,
    userId: String?,
    userRepository: UserRepository,
    isLoadingData: MutableState<Boolean>,
    userData: MutableState<User?>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Income data not found",
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = "The income data may still be saving. Please wait a moment and try refreshing.",
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        // A tap while a refresh is running starts another coroutine, since nothing here checks
        // isLoadingData.
        Button(
            onClick = {
                scope.launch {
                    // userId may be null here. In that case refreshUserData only toggles the
                    // loading flag and fetches nothing.
                    refreshUserData(userId, isLoadingData, userRepository, userData)
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Refresh Income Data")
        }
    }
}
