/*
 * Builds a Compose form for creating or editing a regular activity, along with a wheel-style
 * duration picker. RegularSIScreen keeps each form field in remembered state and fills those
 * fields once per user and activity id through loadActivityData, using setter lambdas. It then
 * passes the state holders to RegularSIScreenContent inside a Scaffold. A second effect watches
 * the view model's state: a created result clears that state and navigates back, while an error is
 * copied into showError and then cleared. DurationPicker places two ScrollableNumberPicker wheels
 * side by side, and each wheel turns its scroll offset into a number and scrolls to any number it
 * is given, so a value moves both ways between the caller's state and the scroll position.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.Spacing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Screen for creating or editing a regular activity.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegularSIScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    activityId: String? = null,
    onNavigateBack: () -> Unit
) {
    // The State holder is kept so that RegularSIScreenContent receives the State itself, while
    // uiState is the delegated value that the effect below reads.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val context = LocalContext.current
    // remember keeps the same repository instances across recompositions, so the load and the
    // content share one activityRepository.
    val activityRepository = remember { ActivityRepository() }
    val userRepository = remember { UserRepository.create(context) }
    val coroutineScope = rememberCoroutineScope()

    // State management
    var userData by remember { mutableStateOf<User?>(null) }
    val existingActivity = remember { mutableStateOf<Activity?>(null) }
    // Starts true and stays true until the setter passed to loadActivityData, or the no-user
    // branch below, changes it.
    val isLoading = remember { mutableStateOf(true) }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val durationHours = remember { mutableStateOf(0) }
    val durationMinutes = remember { mutableStateOf(0) }
    val hourlyRate = remember { mutableStateOf("") }
    // A new activity defaults to completed; a loaded activity can overwrite this through its
    // setter.
    val markAsCompleted = remember { mutableStateOf(true) }
    val showError = remember { mutableStateOf<String?>(null) }

    // Not remembered, so the list is rebuilt on each recomposition; the content receives it as the
    // category choices.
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

    val currentUser = FirebaseAuth.getInstance().currentUser
    // A signed-out user gives an empty id, which fails the isNotBlank test below and skips
    // loading.
    val userId = currentUser?.uid ?: ""

    // Load existing activity or user data
    LaunchedEffect(userId, activityId) {
        // With no user nothing is loaded, and the form shows at once.
        if (userId.isNotBlank()) {
            // Launched in the screen's remembered scope rather than the effect's, so a change of
            // userId or activityId does not cancel a load that is already running; the load ends
            // only when the screen leaves composition.
            coroutineScope.launch {
                // Each lambda writes exactly one state holder, so the loader fills the form
                // without touching the holders themselves.
                loadActivityData(
                    userRepository, userId, activityId, activityRepository,
                    { userData = it }, { hourlyRate.value = it }, { existingActivity.value = it },
                    { title.value = it }, { description.value = it }, { category.value = it },
                    { durationHours.value = it }, { durationMinutes.value = it }, { markAsCompleted.value = it },
                    { isLoading.value = it }
                )
            }
        } else {
            isLoading.value = false
        }
    }

    // Navigate back on success, show the message on error
    LaunchedEffect(uiState) {
        // Keyed on uiState, so this runs each time the view model emits a different state; both
        // handled branches call clearState, and any other state is ignored.
        when (val state = uiState) {
            is ActivitiesUiState.ActivityCreated -> {
                viewModel.clearState()
                onNavigateBack()
            }
            is ActivitiesUiState.Error -> {
                // The message is copied into local state before the clear, so it stays available
                // to the content after the view model's state changes.
                showError.value = state.message
                viewModel.clearState()
            }
            else -> {}
        }
    }

    // RegularSIScreenContent returns a function of the Scaffold's inner padding, which is invoked
    // immediately with that padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Regular Activity")
                },
                navigationIcon = {
                    NavigationIcon(onNavigateBack)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { padding ->
        RegularSIScreenContent(
            isLoading = isLoading,
            userId = userId,
            scope = coroutineScope,
            activityRepository = activityRepository,
            onNavigateBack = onNavigateBack,
            viewModel = viewModel,
            title = title,
            description = description,
            category = category,
            categories = categories,
            durationHours = durationHours,
            durationMinutes = durationMinutes,
            hourlyRate = hourlyRate,
            markAsCompleted = markAsCompleted,
            showError = showError,
            existingActivity = existingActivity,
            uiState = uiStateHolder
        )(padding)
    }
}

/**
 * Duration Picker Component with number pickers for hours and minutes.
 */
@Composable
fun DurationPicker(
    hours: Int,
    minutes: Int,
    onHoursChange: (Int) -> Unit,
    onMinutesChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Both columns have weight 1f, so they split evenly the width left after the colon.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Hours picker
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Hours",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(Spacing.xs))
            // The range is inclusive, so the hours wheel has 25 rows (0 through 24) and the
            // minutes wheel below has 60.
            ScrollableNumberPicker(
                value = hours,
                onValueChange = onHoursChange,
                range = 0..24,
                modifier = Modifier.height(120.dp)
            )
        }

        // Colon separator
        Text(
            text = ":",
            modifier = Modifier.padding(horizontal = Spacing.sm),
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold
        )

        // Minutes picker
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Minutes",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(Spacing.xs))
            ScrollableNumberPicker(
                value = minutes,
                onValueChange = onMinutesChange,
                range = 0..59,
                modifier = Modifier.height(120.dp)
            )
        }
    }
}

/**
 * Scrollable Number Picker Component with wheel-like interaction.
 */
@Composable
fun ScrollableNumberPicker(
    value: Int,
    onValueChange: (Int) -> Unit,
    range: IntRange,
    modifier: Modifier = Modifier
) {
    // One row height drives the row boxes, the highlight band, both spacers and every scroll
    // calculation. With the 120.dp height the callers pass, three rows are visible, and the
    // one-row top spacer places the row at offset (value − first) × itemHeight in the middle band.
    val itemHeight = 40.dp
    val density = LocalDensity.current
    // Starts at the incoming value's row, so the first position check below reads that value and
    // does not report row 0 (which reset an edited activity's loaded duration to 00:00).
    val scrollState = rememberScrollState(with(density) { ((value - range.first) * itemHeight.toPx()).toInt() })
    // Scrolling animates on frames, so it runs in the composition's scope, which has the frame
    // clock (a bare Dispatchers.Main scope has none and the tap crashed).
    val clickScope = rememberCoroutineScope()

    // Scroll to selected value when it changes externally
    LaunchedEffect(value) {
        // The target is the row index times the row height in pixels; for example, value 5 in
        // 0..24 at density 2 gives 5 × 80 = 400 px.
        val itemHeightPx = with(density) { itemHeight.toPx() }
        val scrollPosition = ((value - range.first) * itemHeightPx).toInt()
        scrollState.animateScrollTo(scrollPosition)
    }

    // Holds the last number reported from scrolling, so a rest position that matches it does not
    // call onValueChange again.
    var lastScrollValue by remember { mutableStateOf(value) }

    // Detect scroll position changes to update value. Only the row where a scroll comes to rest is
    // taken: a row passed during a drag or an animation to another value would restart the
    // animation above and leave the picker on that row.
    LaunchedEffect(scrollState.value, scrollState.isScrollInProgress) {
        if (scrollState.isScrollInProgress) return@LaunchedEffect
        val itemHeightPx = with(density) { itemHeight.toPx() }
        val scrollPosition = scrollState.value
        // Adding half a row rounds to the nearest row: at 80 px per row, offset 430 gives (430 +
        // 40) / 80 = 5.875, which becomes 5, while offset 450 gives 490 / 80 = 6.125, which
        // becomes 6.
        val centerPosition = scrollPosition + itemHeightPx / 2
        // Clamped to the last row index (24 for 0..24, 59 for 0..59), so the computed value never
        // leaves the range.
        val selectedIndex = (centerPosition / itemHeightPx).toInt().coerceIn(0, range.last - range.first)
        val newValue = range.first + selectedIndex

        // Only a number that differs from the last reported one is passed to the caller.
        if (newValue != lastScrollValue && newValue in range) {
            lastScrollValue = newValue
            onValueChange(newValue)
        }
    }

    // The scrolled column starts at the top; the highlight box overrides this with its own Center
    // alignment so that it sits in the middle band.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // Selection indicator (background highlight)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .align(Alignment.Center)
                .background(
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(BorderRadius.small)
                )
        )

        // Scrollable content
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Add top padding for centering
            Spacer(modifier = Modifier.height(itemHeight))

            // Each number gets one fixed-height row, and the scroll calculations assume exactly
            // this count and height.
            range.forEach { number ->
                val isSelected = number == value
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .clickable {
                            // The tapped number is reported immediately; once the animation comes
                            // to rest, the check above derives the same number from the new
                            // offset.
                            onValueChange(number)
                            // Auto-scroll to clicked item
                            clickScope.launch {
                                val itemHeightPx = with(density) { itemHeight.toPx() }
                                val scrollPosition = ((number - range.first) * itemHeightPx).toInt()
                                scrollState.animateScrollTo(scrollPosition)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // %02d pads to two digits, so 5 shows as 05.
                    Text(
                        text = String.format("%02d", number),
                        style = if (isSelected) {
                            // isSelected compares against the value parameter rather than the
                            // scroll position, so the emphasis follows the caller's state even in
                            // the middle of a scroll.
                            MaterialTheme.typography.headlineMedium
                        } else {
                            MaterialTheme.typography.bodyLarge
                        },
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        color = if (isSelected) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                        },
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Add bottom padding for centering
            Spacer(modifier = Modifier.height(itemHeight))
        }
    }
}
