/*
 * Shows a bonus activity as a two-page form that either creates a new activity or edits a stored
 * one. A first effect loads the signed-in user and, when an activityId is given, that activity
 * into remembered state, then clears the loading flag so the spinner gives way to the shared
 * two-page form. On submit, a new activity goes to the view model, while an edit is saved through
 * saveActivityEdits in a coroutine. A second effect watches the view model's state, leaving the
 * screen on ActivityCreated or storing the message on Error, and calls clearState in both cases.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.launch

/**
 * Bonus SI screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BonusSIScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    activityId: String? = null, // Optional ID of an existing activity to load
    onNavigateBack: () -> Unit
) {
    // Collecting the view model's state here recomposes the screen on each emission, which in turn
    // restarts the result effect below.
    val uiState by viewModel.uiState.collectAsState()

    // Set up repositories and data
    val context = LocalContext.current
    // Both repositories sit inside remember, so they are built once while the screen stays
    // composed rather than on every recomposition.
    val activityRepository = remember { ActivityRepository() }
    val userRepository = remember { UserRepository.create(context) }
    val coroutineScope = rememberCoroutineScope()

    // Get the current user ID
    val currentUser = FirebaseAuth.getInstance().currentUser
    // With no signed-in user the ID is the empty string: the loading effect skips all lookups, and
    // a new activity would still be created carrying that ID.
    val userId = currentUser?.uid ?: ""

    // State for user data and loading
    val userData = remember { mutableStateOf<User?>(null) }
    // Whether this is null decides on submit between creating a new activity and saving edits to
    // this one.
    val existingActivity = remember { mutableStateOf<Activity?>(null) }
    // Starts as true so the spinner shows on the first frame, before the loading effect has run.
    val isLoading = remember { mutableStateOf(true) }

    // Form state
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val targetAmount = remember { mutableStateOf("") }
    val markAsCompleted = remember { mutableStateOf(true) }
    // A null value means no error is passed to the form; a message stays until another one
    // replaces it.
    val showError = remember { mutableStateOf<String?>(null) }

    // Categories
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

    // Set up data loading
    LaunchedEffect(userId, activityId) {
        // The effect restarts whenever userId or activityId changes.
        if (userId.isNotBlank()) {
            // This uses the remembered scope, not the effect's own, so a restart of the effect
            // does not cancel an earlier launch; the job lives until the screen leaves
            // composition.
            coroutineScope.launch {
                userRepository.getUser(userId)
                    .onSuccess { user ->
                        userData.value = user
                        // Both outcomes set the same default, so once loading ends the target
                        // amount is always the default, whatever the user lookup returned.
                        targetAmount.value = BonusSIData.DEFAULT_TARGET_AMOUNT
                    }
                    .onFailure { exception ->
                        targetAmount.value = BonusSIData.DEFAULT_TARGET_AMOUNT
                    }

                // Load existing activity if ID provided
                if (activityId != null) {
                    // Runs only after the user lookup has finished. A failed or null result leaves
                    // existingActivity null, so a later submit creates a new activity instead of
                    // editing.
                    activityRepository.getActivity(activityId)
                        .onSuccess { activity ->
                            if (activity == null) return@onSuccess
                            existingActivity.value = activity
                            title.value = activity.title
                            description.value = activity.description
                            // A stored null category becomes the empty string for the form field.
                            category.value = activity.category ?: ""
                            // Only COMPLETED gives true; PENDING, for example, gives false.
                            markAsCompleted.value = activity.status == ActivityStatus.COMPLETED
                        }
                }

                // Reached after both lookups, whatever their outcome, so the spinner always clears
                // once they return.
                isLoading.value = false
            }
        } else {
            // With no signed-in user there is nothing to load, so the form shows at once.
            isLoading.value = false
        }
    }

    // Handle creation result
    LaunchedEffect(uiState) {
        // The when is evaluated once per state change, and any state other than the two handled
        // ones does nothing.
        when (val state = uiState) {
            is ActivitiesUiState.ActivityCreated -> {
                // State is cleared before leaving, so the ActivityCreated value is not left in the
                // view model.
                viewModel.clearState()
                onNavigateBack()
            }
            is ActivitiesUiState.Error -> {
                // The message reaches the form through errorMessage below, and clearState then
                // runs so the Error state is not handled again.
                showError.value = state.message
                viewModel.clearState()
            }
            else -> { }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(
                    text = BonusSIData.EXERCISE_NAME,
                    fontWeight = FontWeight.SemiBold
                )},
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { paddingValues ->
        if (isLoading.value) {
            // The box takes the scaffold's padding so the centred spinner sits below the top bar.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // Shared two-page component
            ActivityTwoPagesComposable(
                paddingValues = paddingValues,
                existingActivity = existingActivity.value,
                defaultTitle = BonusSIData.EXERCISE_NAME,
                introDescription = BonusSIData.introDescription,
                introAssessmentText = BonusSIData.introAssessmentText,
                defaultCategory = BonusSIData.DEFAULT_CATEGORY,
                formFieldMode = ActivityTwoPagesComposable.FormFieldMode.NONE,
                onActivitySubmitted = { activityData: ActivityData ->
                    val existing = existingActivity.value
                    val now = System.currentTimeMillis().toString()
                    if (existing == null) {
                        // A new activity goes through the view model, whose ActivityCreated state
                        // leaves the screen (see above) and whose Error state fills showError.
                        viewModel.createActivity(
                            Activity(
                                userId = userId,
                                title = activityData.title,
                                description = activityData.description,
                                type = ActivityType.BONUS,
                                status = if (activityData.isCompleted) ActivityStatus.COMPLETED else ActivityStatus.PENDING,
                                targetAmount = activityData.targetAmount ?: targetAmount.value.toDoubleOrNull(),
                                category = activityData.category.ifBlank { null },
                                completedAt = if (activityData.isCompleted) now else null,
                                createdAt = now,
                                updatedAt = now
                            )
                        )
                    } else coroutineScope.launch {
                        // Success leaves the screen; a failure's message goes to showError.
                        saveActivityEdits(
                            activityRepository, existing,
                            mapOf(
                                "title" to activityData.title,
                                "description" to activityData.description,
                                "category" to activityData.category
                            ),
                            activityData.isCompleted, userId
                        ).onSuccess { onNavigateBack() }
                            .onFailure { exception ->
                                showError.value = exception.message
                            }
                    }
                },
                errorMessage = showError.value
            )
        }
    }
}
