/*
 * Shows and edits the signed-in user's profile from ProfileViewModel's uiState, asking it to load
 * once per user id and sending edits to updateUserData as a map of field names to values.
 * ProfileContent holds the edit-mode flag and the three editable field values in state remembered
 * against the current User, so a freshly loaded user resets them. The date of birth is read-only
 * text and changes only through a remembered DatePickerDialog that writes a yyyy-MM-dd string into
 * the same state. ProfileSection and InfoRow give every block the same card and label-value
 * layout, and formatAmount turns missing numbers into "-".
 */
package com.galtenor.ui.main.profile

import android.app.DatePickerDialog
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.User
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing
import com.galtenor.utils.formatCurrency
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The signed-in user's data, editable (name, mobile, date of birth), with the income figures and
 * SIS rates, and the ways to change income, read About and log out.
 */
@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    onChangeIncome: () -> Unit,
    onNavigateToAbout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val userId = FirebaseAuth.getInstance().currentUser?.uid
    val uiState by viewModel.uiState.collectAsState()

    // Runs again whenever the screen comes back, e.g. after changing income.
    LaunchedEffect(userId) {
        // A null user id requests nothing, leaving the view model in its current state.
        userId?.let { viewModel.loadUserData(it) }
    }

    // Signs out through the view model before handing control to the caller. The same lambda
    // serves both the error and the success state, so logging out still works when loading failed.
    val logout = {
        viewModel.signOut()
        onLogout()
    }

    when (val state = uiState) {
        is ProfileUiState.Loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        is ProfileUiState.Error -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = state.message,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(Spacing.md))
                    // Retry repeats the same load the effect runs, and does nothing without a user
                    // id.
                    Button(onClick = { userId?.let { viewModel.loadUserData(it) } }) {
                        Text(text = "Retry")
                    }
                    OutlinedButton(onClick = logout) {
                        Text(text = "Logout")
                    }
                }
            }
        }

        is ProfileUiState.Success -> ProfileContent(
            user = state.userData,
            onSave = { updates -> userId?.let { viewModel.updateUserData(it, updates) } },
            onChangeIncome = onChangeIncome,
            onNavigateToAbout = onNavigateToAbout,
            onLogout = logout
        )
    }
}

@Composable
private fun ProfileContent(
    user: User,
    onSave: (Map<String, Any>) -> Unit,
    onChangeIncome: () -> Unit,
    onNavigateToAbout: () -> Unit,
    onLogout: () -> Unit
) {
    // Every piece of edit state is keyed on user, so once a different User value arrives (for
    // example, after a save is reloaded), editing closes and the fields refill from it.
    val isEditing = remember(user) { mutableStateOf(false) }
    val name = remember(user) { mutableStateOf(user.name) }
    // Null mobile and date of birth become empty strings so the text fields always hold a non-null
    // value.
    val mobile = remember(user) { mutableStateOf(user.mobile ?: "") }
    val dateOfBirth = remember(user) { mutableStateOf(user.dateOfBirth ?: "") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.md)
    ) {
        Column {
            Text(text = user.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(
                text = user.email,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        ProfileSection(
            title = "Personal Information",
            action = {
                IconButton(onClick = {
                    // Leaving edit mode drops unsaved changes.
                    if (isEditing.value) {
                        // The fields are put back to the stored values before the flag flips, so
                        // reopening the editor starts from the saved data.
                        name.value = user.name
                        mobile.value = user.mobile ?: ""
                        dateOfBirth.value = user.dateOfBirth ?: ""
                    }
                    isEditing.value = !isEditing.value
                }) {
                    // EditIcon returns a composable, which is invoked here as the button's
                    // content.
                    EditIcon(isEditing).invoke()
                }
            }
        ) {
            if (isEditing.value) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text("Name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = mobile.value,
                    onValueChange = { mobile.value = it },
                    label = { Text("Mobile") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The field ignores typing; its value changes only when the date picker writes
                // into dateOfBirth.
                OutlinedTextField(
                    value = dateOfBirth.value,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("Date of Birth") },
                    trailingIcon = { DatePickerButton(rememberDatePickerDialog(dateOfBirth)).invoke() },
                    modifier = Modifier.fillMaxWidth()
                )
                // Name and mobile are trimmed and the date is sent as it stands. An empty mobile
                // is sent as "" rather than left out. Edit mode closes at once, without waiting
                // for the update's outcome.
                Button(
                    onClick = {
                        onSave(
                            mapOf(
                                "name" to name.value.trim(),
                                "mobile" to mobile.value.trim(),
                                "dateOfBirth" to dateOfBirth.value
                            )
                        )
                        isEditing.value = false
                    },
                    enabled = name.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Save")
                }
            } else {
                InfoRow("Name", user.name)
                InfoRow("Email", user.email)
                // Both null and empty values are shown as "-".
                InfoRow("Mobile", user.mobile?.takeIf { it.isNotEmpty() } ?: "-")
                InfoRow("Date of Birth", user.dateOfBirth?.takeIf { it.isNotEmpty() } ?: "-")
            }
        }

        ProfileSection(title = "Income") {
            InfoRow("Current Income", formatAmount(user.currentIncome))
            InfoRow("Target Income", formatAmount(user.targetIncome))
            // Only the first letter is raised, so "monthly" shows as "Monthly"; a missing
            // frequency shows "-".
            InfoRow("Frequency", user.incomeFrequency?.replaceFirstChar { it.uppercase() } ?: "-")
            InfoRow("SIP Target", formatAmount(user.sipTarget))
            InfoRow("Hourly SIP Payout", formatAmount(user.hourlySipPayout))
            OutlinedButton(onClick = onChangeIncome, modifier = Modifier.fillMaxWidth()) {
                Text(text = "Change Income")
            }
        }

        // The whole rates card is left out when the user has no sisRates.
        user.sisRates?.let { rates ->
            ProfileSection(title = "SIS Rates") {
                InfoRow("Regular (hourly)", formatAmount(rates.regularHourly))
                InfoRow("Regular (fixed)", formatAmount(rates.regularFixed))
                InfoRow("Bonus (hourly)", formatAmount(rates.bonusHourly))
                InfoRow("Bonus (fixed)", formatAmount(rates.bonusFixed))
                InfoRow("Jackpot (hourly)", formatAmount(rates.jackpotHourly))
                InfoRow("Jackpot (fixed)", formatAmount(rates.jackpotFixed))
            }
        }

        OutlinedButton(onClick = onNavigateToAbout, modifier = Modifier.fillMaxWidth()) {
            Text(text = "About")
        }
        Button(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
        ) {
            Text(text = "Logout")
        }
    }
}

/**
 * A dialog that starts at the stored date (yyyy-MM-dd) or today, and writes the chosen day back.
 */
@Composable
private fun rememberDatePickerDialog(date: MutableState<String>): DatePickerDialog {
    val context = LocalContext.current
    // The dialog is built once per context and state object, so its starting date is taken from
    // date.value only at construction.
    return remember(context, date) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        // An empty or unparseable stored value makes parse throw, and runCatching turns that into
        // null, so the calendar keeps today's date.
        runCatching { format.parse(date.value) }.getOrNull()?.let { calendar.time = it }
        DatePickerDialog(
            context,
            { _, year, month, day ->
                date.value = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
}

/**
 * The action slot defaults to nothing, so sections without a header button show just the title at
 * the left of the row.
 */
@Composable
private fun ProfileSection(
    title: String,
    action: @Composable () -> Unit = {},
    content: @Composable () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BorderRadius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
    ) {
        Column(
            modifier = Modifier.padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                action()
            }
            content()
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // SpaceBetween puts the label at the left edge and the value at the right edge of each row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(text = value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A null amount shows "-"; any other value goes through formatCurrency.
 */
private fun formatAmount(value: Double?): String = value?.formatCurrency() ?: "-"
