/*
 * Shows the Compose screen for creating or editing a jackpot activity. It takes the signed-in
 * user's id from FirebaseAuth and loads that user's data to prefill the amount. When given an
 * activityId, it then loads that activity and fills the form fields from it. It also watches the
 * view model's state to go back or record an error message. All form state, both repositories and
 * the coroutine scope go to JackpotSIScreenContent inside a Scaffold that has a back-arrow top
 * bar.
 */
package com.galtenor.ui.main.activities

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.launch

/**
 * TopAppBar and TopAppBarDefaults are experimental Material 3 APIs, which is why this opt-in is
 * needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JackpotSIScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    activityId: String? = null, // null for a new activity, activityId if editing
    onNavigateBack: () -> Unit,
) {
    // Get current user ID from Firebase Auth
    val userId = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    // This collected value is the key of the second LaunchedEffect, so each new state value from
    // the view model runs that effect again.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // remember keeps one repository instance across recompositions instead of building a new one
    // on each pass.
    val activityRepository = remember { ActivityRepository() }
    val userRepository = remember { UserRepository.create(context) }
    // This scope is tied to the composition and is cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    
    // Store user data for pre-filling
    var userData by remember { mutableStateOf<User?>(null) }
    // This stays null for a new activity, or when the lookup fails or finds nothing.
    var existingActivity by remember { mutableStateOf<Activity?>(null) }
    // This starts true and is set false only after the lookups finish, or at once when there is no
    // user id.
    var isLoading by remember { mutableStateOf(true) }
    
    // The form fields are held as MutableState objects rather than delegated vars, so
    // JackpotSIScreenContent can both read and write them.
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val targetAmount = remember { mutableStateOf("") }
    // A new activity starts ticked as completed.
    val markAsCompleted = remember { mutableStateOf(true) }
    // A null value means there is no error message to show.
    val showError = remember { mutableStateOf<String?>(null) }

    // These eight labels are passed down together with category, which stays "" until an activity
    // is loaded or a choice is made.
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

    // Fetch user data and existing activity when screen loads
    LaunchedEffect(userId, activityId) {
        // With no signed-in user nothing is fetched, and the form shows at once.
        if (userId.isNotBlank()) {
            // getUser and getActivity run one after the other in this single coroutine, and each
            // returns a Result.
            scope.launch {
                // The user lookup finishes before the activity lookup and isLoading = false.
                userRepository.getUser(userId)
                    .onSuccess { user ->
                        userData = user
                        // The user's fixed jackpot rate prefills the amount; without one (or
                        // without a user document) it is 15000.
                        targetAmount.value = user?.sisRates?.jackpotFixed?.takeIf { it > 0.0 }
                            ?.toLong()?.toString() ?: "15000"
                    }
                    .onFailure {
                        // If user data doesn't exist, use default value
                        userData = null
                        // Either branch leaves the amount filled in. For example, a jackpotFixed
                        // of 12500.7 gives "12500", while 0.0 gives "15000".
                        targetAmount.value = "15000"
                    }
                
                // If editing an existing activity, fetch it
                if (activityId != null) {
                    // There is no onFailure here, so a failed lookup leaves the form as the user
                    // data filled it and shows no error.
                    activityRepository.getActivity(activityId)
                        .onSuccess { activity ->
                            if (activity != null) {
                                existingActivity = activity
                                title.value = activity.title
                                description.value = activity.description
                                // A null category becomes "", the same value a new activity starts
                                // with.
                                category.value = activity.category ?: ""
                                // Any status other than completed unticks the box.
                                markAsCompleted.value = activity.status == ActivityStatus.COMPLETED
                                // The activity's own amount replaces the one from the user data.
                                targetAmount.value = activity.targetAmount?.toLong()?.toString() ?: "15000"
                            }
                        }
                }
                
                // This runs after both lookups, whether they succeeded or not.
                isLoading = false
            }
        } else {
            // Without a user id, targetAmount stays "" instead of "15000".
            isLoading = false
        }
    }

    // Navigate back when activity is created, show the message on error
    LaunchedEffect(uiState) {
        // Copying uiState into a local val lets the smart cast to Error reach state.message.
        when (val state = uiState) {
            is ActivitiesUiState.ActivityCreated -> {
                viewModel.clearState()
                onNavigateBack()
            }
            is ActivitiesUiState.Error -> {
                // The message is stored before clearState, so it survives the state being cleared.
                showError.value = state.message
                viewModel.clearState()
            }
            else -> {}
        }
    }

    // The content's arguments are passed by position, so their order must match the parameters of
    // JackpotSIScreenContent.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "You Hit the Jackpot!",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onNavigateBack,
                    ) {
                        // The AutoMirrored icon flips in right-to-left layouts, and "Back" is what
                        // accessibility services read out.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
    ) { innerPadding ->
        JackpotSIScreenContent(
            innerPadding,
            isLoading,
            userId,
            scope,
            activityRepository,
            onNavigateBack,
            viewModel,
            title,
            description,
            category,
            categories,
            targetAmount,
            markAsCompleted,
            showError,
            existingActivity,
            uiState,
        )
    }
}
