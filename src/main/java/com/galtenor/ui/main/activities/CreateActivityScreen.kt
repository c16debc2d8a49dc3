/*
 * Builds a form for a new Activity, checks it when Create is pressed, and passes a valid Activity
 * to ActivitiesViewModel.createActivity. CreateActivityScreen holds every field in remembered
 * state. ActivityTypeSelector and MilestonesSection draw from the values passed in and report
 * edits through callbacks, so the screen stays the single owner of the form. The signed-in user's
 * record is read through UserRepository so its sisRates can prefill the amount field for the
 * Regular, Bonus and Jackpot types. The view model's uiState flows back in to disable the button
 * while loading, to navigate back after a create, or to show an error.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.Milestone
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Screen for creating a new activity.
 * - Loads the user to get sisRates.
 * - Prefills the target amount based on the activity type.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateActivityScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    initialActivityType: ActivityType = ActivityType.REGULAR,
    onNavigateBack: () -> Unit
) {
    // Falls back to "" when no one is signed in. The user load below is then skipped, and the
    // Activity is built with that value as its userId.
    val userId = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    // Collecting uiState makes the screen recompose on each new state, which drives both the
    // create/error effect and the Create button below.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // remember keeps one repository for as long as this screen stays in composition, instead of
    // creating a new one on each recomposition.
    val userRepository = remember { UserRepository.create(context) }
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // User (to read sisRates)
    val userData = remember { mutableStateOf<User?>(null) }

    // Form state
    val selectedType = remember { mutableStateOf(initialActivityType) }
    // Title and description are only trimmed when the Activity is built on Create; typing into
    // them is not filtered.
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // Holds one of the fixed category labels or stays empty; empty becomes a null category on the
    // Activity.
    val category = remember { mutableStateOf("") }
    val duration = remember { mutableStateOf("") }         // string -> Long
    val targetAmount = remember { mutableStateOf("") }     // double as string
    // Each add, edit or delete in MilestonesSection replaces the whole list with a new one, which
    // is what lets this state notice the change and recompose.
    val milestones = remember { mutableStateOf<List<Milestone>>(emptyList()) }

    // UI helpers
    val showError = remember { mutableStateOf<String?>(null) }
    // True while the category menu is open. The box toggles it, and a dismiss or a pick closes it.
    val categoryExpanded = remember { mutableStateOf(false) }

    // Load user
    LaunchedEffect(userId) {
        // A blank id means no load, so userData stays null and neither prefill path has any rates
        // to use.
        if (userId.isNotBlank()) {
            scope.launch {
                // Only a successful result sets userData; a failed lookup leaves it null, and the
                // amount field keeps whatever the user types. Setting userData restarts the
                // prefill effect below, which is keyed on it.
                userRepository.getUser(userId).onSuccess { user -> userData.value = user }
            }
        }
    }

    // Prefill when type or userData changes
    LaunchedEffect(selectedType.value, userData.value) {
        // Returns early when no user or no sisRates has loaded yet, so nothing is prefilled before
        // the load finishes. This effect also runs after every type change made through the
        // selector. Double.toString gives "250.0" for 250, so the hourly rate replaces the
        // selector's "250"; the fixed amounts are whole rupees, which the digits-only field takes.
        val sis = userData.value?.sisRates ?: return@LaunchedEffect
        // Worked case: with bonusFixed = 500.75, BONUS yields "500". With bonusFixed = 0.0, takeIf
        // gives null and the field is left as it is.
        val prefill = when (selectedType.value) {
            ActivityType.REGULAR -> sis.regularHourly.takeIf { it > 0.0 }?.toString()
            ActivityType.BONUS -> sis.bonusFixed.takeIf { it > 0.0 }?.toInt()?.toString()
            ActivityType.JACKPOT -> sis.jackpotFixed.takeIf { it > 0.0 }?.toInt()?.toString()
            // These three types get no type-specific inputs in the form below, so nothing is
            // prefilled for them.
            ActivityType.REALITY_INCOME, ActivityType.GRATITUDE, ActivityType.INVESTMENT_AFFIRMATION -> null
        }
        // Only a non-empty value is assigned, so a missing rate never wipes what the user has
        // already typed.
        if (!prefill.isNullOrEmpty()) targetAmount.value = prefill
    }

    // Handle UI create/error
    LaunchedEffect(uiState) {
        // Restarts on each new uiState value. Loading and any other state fall through to else and
        // do nothing here.
        when (uiState) {
            is ActivitiesUiState.ActivityCreated -> {
                // Navigation is requested first. clearState runs only after the 300 ms pause, so
                // during that pause uiState still reads ActivityCreated.
                onNavigateBack()
                delay(300)
                viewModel.clearState()
            }
            is ActivitiesUiState.Error -> {
                // The message is copied into local state before clearState. It therefore stays on
                // screen after the view model state is reset, until the next Create press clears
                // it.
                showError.value = (uiState as ActivitiesUiState.Error).message
                viewModel.clearState()
            }
            else -> {}
        }
    }

    // A top bar with Back, then a single scrolling column that holds the whole form; the padding
    // is applied inside the scroll, so it scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Create New Activity") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // Back calls the same onNavigateBack used after a successful create,
                        // without touching the form or the view model.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Activity Type Selector
            Text("Activity Type", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Picking a card writes the type, clears the amount and refills it from sisRates as a
            // truncated whole number; for example, regularHourly 249.9 gives "249". With no rates
            // loaded, the field stays empty.
            ActivityTypeSelector(
                selectedType = selectedType.value,
                onTypeSelected = {
                    selectedType.value = it
                    // Reset/prefill when type changes
                    targetAmount.value = ""
                    val sis = userData.value?.sisRates
                    when (it) {
                        ActivityType.REGULAR -> sis?.let { s -> targetAmount.value = if (s.regularHourly > 0.0) s.regularHourly.toInt().toString() else "" }
                        ActivityType.BONUS -> sis?.let { s -> targetAmount.value = if (s.bonusFixed > 0.0) s.bonusFixed.toInt().toString() else "" }
                        ActivityType.JACKPOT -> sis?.let { s -> targetAmount.value = if (s.jackpotFixed > 0.0) s.jackpotFixed.toInt().toString() else "" }
                        else -> targetAmount.value = ""
                    }
                }
            )

            HorizontalDivider()

            // Common fields
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Title *") },
                placeholder = { Text("Enter activity title") },
                singleLine = true
            )

            // Shows three to five lines at a time; the text itself has no length limit here.
            OutlinedTextField(
                value = description.value,
                onValueChange = { description.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Description *") },
                placeholder = { Text("Enter activity description") },
                singleLine = false,
                maxLines = 5,
                minLines = 3
            )

            // The picked label string itself is stored as the category, so these exact texts are
            // what the Activity carries.
            val categories = listOf(
                "Health & Energy",
                "Family & Close Relationships",
                "Friends & Social Life",
                "Career / Business",
                "Money & Finances",
                "Personal Growth & Learning",
                "Spirituality & Meaning",
                "Fun, Recreation & Environment"
            )

            // Category (ExposedDropdownMenuBox -> ExposedDropdownMenu inside)
            ExposedDropdownMenuBox(
                expanded = categoryExpanded.value,
                onExpandedChange = { categoryExpanded.value = !categoryExpanded.value },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Read-only anchor: with no pick it shows "Select category" as its value, while
                // category.value stays empty. menuAnchor ties the menu's position to this field.
                OutlinedTextField(
                    readOnly = true,
                    value = category.value.ifEmpty { "Select category" },
                    onValueChange = {},
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth(),
                    label = { Text("Category") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = categoryExpanded.value) },
                    singleLine = true
                )

                // ExposedDropdownMenu comes from the box's scope, so it can only be used inside
                // ExposedDropdownMenuBox.
                ExposedDropdownMenu(
                    expanded = categoryExpanded.value,
                    onDismissRequest = { categoryExpanded.value = false },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // One item per label; picking an item sets the category and closes the menu.
                    categories.forEach { item ->
                        DropdownMenuItem(
                            text = { Text(item) },
                            onClick = {
                                category.value = item
                                categoryExpanded.value = false
                            }
                        )
                    }
                }
            }

            // Type-specific inputs
            when (selectedType.value) {
                // REGULAR is the only type with a duration. Both of its fields accept any text and
                // are checked only on Create; for example, "abc" parses to null and fails the
                // check.
                ActivityType.REGULAR -> {
                    OutlinedTextField(
                        value = duration.value,
                        onValueChange = { duration.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Duration (minutes) *") },
                        placeholder = { Text("Enter duration in minutes") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // The hourly rate is stored in targetAmount, the same state the Bonus/Jackpot
                    // field uses, and the selector clears it on every switch.
                    OutlinedTextField(
                        value = targetAmount.value,
                        onValueChange = { targetAmount.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Hourly Rate *") },
                        placeholder = { Text("Amount earned per hour") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }

                // Milestones can only be edited for BONUS and JACKPOT. The list is kept when the
                // type changes and is put on the Activity only for those two types.
                ActivityType.BONUS, ActivityType.JACKPOT -> {
                    // Any edit that contains a non-digit is dropped, so "12a" or "12.5" is
                    // refused. The empty string passes because all() over no characters is true,
                    // so the field can still be cleared.
                    OutlinedTextField(
                        value = targetAmount.value,
                        onValueChange = { input -> if (input.all { it.isDigit() }) targetAmount.value = input },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Target Amount *") },
                        placeholder = { Text("Enter target amount in rupees") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    MilestonesSection(
                        milestones = milestones.value,
                        onMilestonesChange = { milestones.value = it }
                    )
                }

                else -> { /* No extra inputs */ }
            }

            // Error display
            showError.value?.let { err ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                ) {
                    // Shows the first failed check, or the view model's error message, until the
                    // next Create press.
                    Text(
                        err,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer
                    )
                }
            }

            // Create
            Button(
                onClick = {
                    showError.value = null
                    val timestamp = System.currentTimeMillis().toString()
                    val activity = Activity(
                        id = "",
                        userId = userId,
                        title = title.value.trim(),
                        description = description.value.trim(),
                        type = selectedType.value,
                        status = ActivityStatus.PENDING,
                        duration = if (selectedType.value == ActivityType.REGULAR) duration.value.toLongOrNull() else null,
                        targetAmount = targetAmount.value.toDoubleOrNull(),
                        category = category.value.ifBlank { null },
                        milestones = if (selectedType.value == ActivityType.BONUS || selectedType.value == ActivityType.JACKPOT) milestones.value else emptyList(),
                        createdAt = timestamp,
                        updatedAt = timestamp
                    )

                    when {
                        // The Activity above is built before these checks but is passed to
                        // createActivity only if all of them pass. Checks run in order, and only
                        // the first failure is shown. targetAmount is stored as parsed, the same
                        // value the checks below read.
                        title.value.isBlank() -> showError.value = "Title is required"
                        // A description of only spaces, such as "   ", fails, which matches the
                        // trim applied when the Activity is built.
                        description.value.isBlank() -> showError.value = "Description is required"
                        // A blank or non-numeric duration counts as 0 and fails, as does "-5";
                        // "30" passes.
                        selectedType.value == ActivityType.REGULAR && (duration.value.toLongOrNull() ?: 0L) <= 0L ->
                            showError.value = "Duration must be greater than 0"
                        // The hourly rate is parsed as a Double, so "12.5" passes here. This check
                        // applies only to REGULAR.
                        selectedType.value == ActivityType.REGULAR && (targetAmount.value.toDoubleOrNull() ?: 0.0) <= 0.0 ->
                            showError.value = "Hourly rate must be greater than 0"
                        (selectedType.value == ActivityType.BONUS || selectedType.value == ActivityType.JACKPOT) &&
                                (targetAmount.value.toDoubleOrNull() ?: 0.0) <= 0.0 ->
                            showError.value = "Target amount must be greater than 0"
                        else -> viewModel.createActivity(activity)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState !is ActivitiesUiState.Loading
            ) {
                // While Loading, a spinner replaces the label and the button is disabled, so a
                // second tap cannot start another create.
                when (uiState) {
                    is ActivitiesUiState.Loading -> {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.onPrimary)
                    }
                    else -> Text("Create Activity")
                }
            }
        }
    }
}

/**
 * Draws one card each for REGULAR, BONUS and JACKPOT, with a label, an icon and a short
 * description, and highlights the card whose type equals selectedType. It keeps no state of its
 * own: a tap only calls onTypeSelected, and the highlight moves once the caller passes the new
 * type back. If selectedType is any other type, no card is highlighted.
 */
@Composable
fun ActivityTypeSelector(
    selectedType: ActivityType,
    onTypeSelected: (ActivityType) -> Unit
) {
    // Only three types are offered; each pair maps a type to its label and icon.
    val types = listOf(
        ActivityType.REGULAR to ("Regular SI" to Icons.Default.Schedule),
        ActivityType.BONUS to ("Bonus SI" to Icons.Default.Star),
        ActivityType.JACKPOT to ("Jackpot SI" to Icons.Default.EmojiEvents)
    )

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        types.forEach { (type, labelIcon) ->
            val (label, icon) = labelIcon
            // This one flag sets the card colour, the border, the label weight and the check icon
            // together.
            val isSelected = selectedType == type
            Card(
                onClick = { onTypeSelected(type) },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
                ),
                border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(icon, contentDescription = label, tint = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface)
                    Column(modifier = Modifier.weight(1f)) {
                        Text(label, style = MaterialTheme.typography.titleMedium, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal, color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface)
                        // The when yields the text, so it must cover every ActivityType, including
                        // the three never offered in the list above.
                        Text(
                            when (type) {
                                ActivityType.REGULAR -> "Daily time-based self-investments"
                                ActivityType.BONUS -> "Special achievement rewards"
                                ActivityType.JACKPOT -> "Major milestone achievements"
                                ActivityType.REALITY_INCOME -> "Reality income entry"
                                ActivityType.GRATITUDE -> "Gratitude entry"
                                ActivityType.INVESTMENT_AFFIRMATION -> "Investment/Affirmation entry"
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The trailing check mark appears only on the selected card.
                    if (isSelected) Icon(Icons.Default.CheckCircle, contentDescription = "Selected", tint = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}

/**
 * Edits a list of milestones it does not own. Each add, edit and delete builds a new list and
 * hands it to onMilestonesChange, and the caller must pass that list back for the change to show.
 * Rows are addressed by position, so the labels renumber after a delete.
 */
@Composable
fun MilestonesSection(
    milestones: List<Milestone>,
    onMilestonesChange: (List<Milestone>) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Milestones", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Appends Milestone("", false) at the end. Empty titles are not checked anywhere on
            // this screen before Create.
            IconButton(onClick = { onMilestonesChange(milestones + Milestone("", false)) }) {
                Icon(Icons.Default.Add, contentDescription = "Add Milestone")
            }
        }

        // Example: deleting row index 1 of three leaves two rows, labelled Milestone 1 and
        // Milestone 2.
        milestones.forEachIndexed { index, milestone ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each keystroke copies the list and replaces only the edited position; the other
                // entries stay the same objects.
                OutlinedTextField(
                    value = milestone.title,
                    onValueChange = { newTitle ->
                        val updated = milestones.toMutableList()
                        updated[index] = milestone.copy(title = newTitle)
                        onMilestonesChange(updated)
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("Milestone ${index + 1}") },
                    singleLine = true
                )
                // filterIndexed drops exactly the row at this index, even if another row has an
                // equal title.
                IconButton(onClick = { onMilestonesChange(milestones.filterIndexed { i, _ -> i != index }) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete Milestone")
                }
            }
        }
    }
}
