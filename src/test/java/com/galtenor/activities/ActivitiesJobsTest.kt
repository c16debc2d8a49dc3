/*
 * Drives real screens of MainActivity through the compose test rule and checks what they store by
 * reading the same repositories directly. A rule chain signs in and creates the user before the
 * activity launches. Helpers wait on semantics while advancing the paused main looper, click and
 * fill nodes by their text, and can swap the activity's content for a small NavHost. The
 * assertions compare stored activities and completion records, e.g. earnings equal to hours times
 * the hourly rate.
 */
package com.galtenor.activities

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.MainActivity
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.SISRates
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.ui.main.CreateActivityDestination
import com.galtenor.ui.main.MainAppActivitiesDestination
import com.galtenor.ui.main.MainAppRegularSIDestination
import com.galtenor.ui.main.activities.ActivityTrackingUiState
import com.galtenor.ui.main.activities.ActivityTrackingViewModel
import com.galtenor.ui.navigation.Screen
import com.galtenor.ui.theme.GalteNorTheme
import com.google.firebase.auth.FirebaseAuth
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The activity jobs through the app: MainActivity, real Hilt view models and repositories, the
 * Firebase stand-ins. Each test signs in a fresh onboarded user (with SIS rates) before the
 * activity starts.
 */
@RunWith(AndroidJUnit4::class)
class ActivitiesJobsTest {

    /**
     * Set by signedIn before every test and read by the seeding and query helpers, so each test
     * only sees its own user's data.
     */
    private var uid = ""
    /**
     * Runs before the compose rule starts MainActivity (see chain), so the app opens with a
     * signed-in, onboarded user who already has SIS rates.
     */
    private val signedIn = object : ExternalResource() {
        override fun before() = runBlocking {
            val auth = FirebaseAuth.getInstance()
            // Drops any user left signed in by the previous test before a new one is created.
            auth.signOut()
            // A random address for each test keeps account creation from clashing with earlier
            // tests.
            val email = "act-${UUID.randomUUID()}@example.com"
            auth.createUserWithEmailAndPassword(email, "Secret#123").await()
            uid = auth.currentUser!!.uid
            // getOrThrow fails the setup itself if the user document cannot be written, so no test
            // runs against a half-made user.
            UserRepository.create(ApplicationProvider.getApplicationContext()).createUser(
                User(
                    id = uid, name = "Ada", email = email, hasCompletedOnboarding = true, hasSetupSISRates = true,
                    sisRates = SISRates(regularHourly = 200.0, bonusFixed = 1000.0, jackpotFixed = 20000.0)
                )
            ).getOrThrow()
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * signedIn is the outer rule, so its before() finishes before the compose rule launches the
     * activity.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signedIn).around(rule)

    /**
     * A separate repository instance used only for seeding and assertions. It reads the stored
     * data, not what the screens show.
     */
    private val repo = ActivityRepository()

    private fun activities() = runBlocking { repo.getActivities(uid).getOrThrow() }
    private fun completions() = runBlocking { repo.getAllCompletions(uid).getOrThrow() }

    /**
     * Puts the test user's id and a current createdAt (milliseconds as a string) onto the seeded
     * activity, whatever the passed copy held.
     */
    private fun seed(activity: Activity): String = runBlocking {
        repo.createActivity(activity.copy(userId = uid, createdAt = System.currentTimeMillis().toString())).getOrThrow()
    }

    /**
     * Waits while letting the main looper's clock run (Robolectric keeps it paused), so the view
     * models' delays (the list's debounce, the tracking timer) pass as they would on a device.
     */
    private fun waitUntil(condition: (SemanticsMatcher) -> Boolean, matcher: SemanticsMatcher) =
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            condition(matcher)
        }

    /**
     * Does not wait: it is true as soon as at least one node matches.
     */
    private fun shown(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** A text outside any text field (typing a title does not count as the list showing it). */
    private fun waitFor(text: String) = waitUntil(::shown, hasText(text, substring = true) and !hasSetTextAction())

    /**
     * Unlike waitFor, this also matches text fields, so the text must be gone from the whole
     * screen.
     */
    private fun waitGone(text: String) = waitUntil({ !shown(it) }, hasText(text, substring = true))

    /**
     * The add button's description serves as the sign that the list screen is showing.
     */
    private fun waitForList() = waitUntil(::shown, hasContentDescription("Add activity"))

    /**
     * Waits first, then requires a clickable node whose text is exactly this one, and scrolls it
     * into view before clicking.
     */
    private fun click(text: String) {
        waitFor(text)
        rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
    }

    /**
     * Matches the field whose label contains the given words and scrolls to it, so the caller can
     * type even when the field starts off screen.
     */
    private fun field(label: String): SemanticsNodeInteraction =
        rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performScrollTo()

    /** Splash, then Main (the user is onboarded), then the Activities tab. */
    private fun openActivities() {
        waitFor("Activities")
        // Restricted to a clickable node so that the tab itself is pressed.
        rule.onNode(hasText("Activities") and hasClickAction()).performClick()
        waitForList()
    }

    private fun addMenu(item: String) {
        // Opens the add menu, then picks the entry by its text.
        rule.onNode(hasContentDescription("Add activity")).performClick()
        click(item)
    }

    /**
     * No screen of the app navigates to create_activity, and the list opens a pending regular
     * activity in tracking, not in regular_si, so these two routes are reached through the same
     * destinations (and real view models) in a small host inside MainActivity.
     */
    private fun host(route: String) {
        // setContent replaces MainActivity's own content on the UI thread. The host always starts
        // at the Activities route and then navigates once to the requested route.
        rule.runOnUiThread {
            rule.activity.setContent {
                GalteNorTheme {
                    val nav = rememberNavController()
                    // The optional activityId argument used by the Regular SI route.
                    val id = listOf(navArgument("activityId") { type = NavType.StringType; nullable = true })
                    NavHost(nav, startDestination = Screen.Activities.route) {
                        composable(Screen.Activities.route) { MainAppActivitiesDestination(nav)(this, it) }
                        composable(
                            Screen.CreateActivity.route,
                            listOf(navArgument("activityType") { type = NavType.StringType; nullable = true })
                        ) { with(CreateActivityDestination(nav)) { invoke(it) } }
                        composable(Screen.RegularSI.route, id) { MainAppRegularSIDestination(nav)(this, it) }
                    }
                    // LaunchedEffect(Unit) runs once after the first composition, so the
                    // navigation happens after the NavHost has its graph.
                    LaunchedEffect(Unit) { nav.navigate(route) }
                }
            }
        }
    }

    @Test
    fun createRegularPaysHoursTimesRate() {
        openActivities()
        addMenu("Regular")
        field("Activity Title").performTextReplacement("Deep work")
        field("Description").performTextReplacement("Two focused blocks")
        // One hour on the hours wheel; the hourly rate comes prefilled from the SIS rates (200).
        field("Hourly Rate") // scrolls the page so the wheels above it are in view
        // [0] takes the first clickable "01" on screen; the test relies on that one belonging to
        // the hours wheel.
        rule.onAllNodes(hasText("01") and hasClickAction())[0].performClick()
        waitFor("Total Cost")
        // Thirty rows down the minutes wheel in one scroll: the rows it passes are not taken.
        rule.onNode(hasScrollAction() and hasAnyChild(hasText("59")))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 30 * 40 * rule.density.density) }
        // Lets the scroll and the wheel's selection settle before saving.
        rule.waitForIdle()
        click("Save & Complete")
        waitFor("Two focused blocks")
        val saved = activities().single()
        assertEquals(ActivityType.REGULAR, saved.type)
        // One hour from the hours wheel plus thirty rows on the minutes wheel gives 60 + 30 = 90
        // minutes.
        assertEquals(90L, saved.duration)
        assertEquals(ActivityStatus.COMPLETED, saved.status)
        // 90 minutes at 200 per hour gives 1.5 × 200 = 300, recorded as a single completion.
        assertEquals(300.0, completions().single()["earnings"])
    }

    @Test
    fun createBonusThroughIntroAndForm() {
        openActivities()
        addMenu("Bonus")
        // The bonus menu entry shows an intro first; Continue opens the form.
        click("Continue")
        field("Activity Title").performTextReplacement("Marathon")
        field("Description").performTextReplacement("Finished my first marathon")
        click("Save Activity")
        waitFor("Finished my first marathon")
        val saved = activities().single()
        // The stored bonus amount is expected to be 5000, not the fixed bonus rate of 1000 given
        // to the user in signedIn.
        assertEquals(ActivityType.BONUS to 5000.0, saved.type to saved.targetAmount)
        // Saving from this form also records the full amount as one completion.
        assertEquals(5000.0, completions().single()["earnings"])
    }

    @Test
    fun createJackpotWithMilestones() {
        openActivities()
        addMenu("Jackpot")
        field("Activity Title").performTextReplacement("New job")
        field("Description").performTextReplacement("Signed the offer")
        // The field labelled Milestone 1 only exists after this button is pressed.
        rule.onNode(hasContentDescription("Add Milestone")).performScrollTo().performClick()
        field("Milestone 1").performTextReplacement("Interview")
        click("Save Jackpot")
        waitFor("Signed the offer")
        val saved = activities().single()
        // The amount comes prefilled from the user's fixed jackpot rate.
        assertEquals(20000.0, saved.targetAmount)
        assertEquals(listOf("Interview"), saved.milestones.map { it.title })
        assertEquals(ActivityStatus.COMPLETED, saved.status)
    }

    @Test
    fun entriesAreSavedWithTheirTypeContentAndDate() {
        openActivities()
        // Formatted with the same pattern and default locale as the entryDate it is compared with.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        addMenu("Reality Income")
        field("What income").performTextReplacement("Freelance invoice paid")
        field("Value").performTextReplacement("750")
        click("Save Entry")
        waitFor("Freelance invoice paid")
        addMenu("Gratitude")
        click("Save Entry")
        // Saving the empty gratitude entry first checks that the form refuses it and shows its
        // message.
        waitFor("Please write your entry")
        field("grateful").performTextReplacement("My family")
        click("Save Entry")
        waitFor("My family")
        addMenu("Investment Affirmation")
        field("affirmation").performTextReplacement("I invest in myself")
        click("Save Entry")
        waitFor("I invest in myself")
        val byType = activities().associateBy { it.type }
        assertEquals(750.0, byType.getValue(ActivityType.REALITY_INCOME).targetAmount)
        assertEquals("My family", byType.getValue(ActivityType.GRATITUDE).content)
        assertEquals(today, byType.getValue(ActivityType.INVESTMENT_AFFIRMATION).entryDate)
        // associateBy keeps one activity per type, so a size of three means all three types were
        // stored.
        assertEquals(3, byType.size)
    }

    @Test
    fun createActivityFormRefusesAnEmptyTitleThenCreates() {
        // Waits for the app's own main screen before its content is replaced by the host.
        waitFor("Activities")
        host(Screen.CreateActivity.createRoute("BONUS"))
        waitFor("Create New Activity")
        // The fixed bonus rate is prefilled as whole rupees, which the digits-only field can edit.
        rule.onNode(hasSetTextAction() and hasText("1000")).assertExists()
        field("Description").performTextReplacement("Gym every day this week")
        click("Create Activity")
        // Saving without a title must show the message and write nothing, which the next line
        // checks in storage.
        waitFor("Title is required")
        assertTrue(activities().isEmpty())
        field("Title").performTextReplacement("Gym streak")
        click("Create Activity")
        waitFor("Gym streak")
        val saved = activities().single()
        // The type came from the route; the amount from the user's fixed bonus rate.
        assertEquals(ActivityType.BONUS to 1000.0, saved.type to saved.targetAmount)
        // Unlike the menu flows above, this form leaves the new activity pending.
        assertEquals(ActivityStatus.PENDING, saved.status)
    }

    @Test
    fun editAndCompleteRegularActivitiesPayOnce() {
        // Seeded completed: its creation already recorded 90 minutes at 200 = 300.
        seed(Activity(title = "Reading", description = "Book club", type = ActivityType.REGULAR,
            status = ActivityStatus.COMPLETED, duration = 90, targetAmount = 200.0))
        // The pending activity: 30 minutes at 200 per hour.
        val openId = seed(Activity(title = "Writing", description = "Essay", type = ActivityType.REGULAR, duration = 30, targetAmount = 200.0))
        openActivities()
        // Editing the completed one (the list opens it in Regular SI) renames it in the list
        // (which had it cached) and pays nothing again.
        click("Reading")
        waitFor("Update Activity")
        field("Activity Title").performTextReplacement("Reading novels")
        click("Update Activity")
        waitFor("Reading novels")
        // Still only the 300 from seeding, so the update wrote no new completion.
        assertEquals(listOf(300.0), completions().map { it["earnings"] })
        // The pending one, opened for editing and marked completed, keeps its loaded duration.
        host(Screen.RegularSI.createRoute(openId))
        waitFor("Update Activity")
        // The single toggle on the form marks the activity completed.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        click("Update Activity")
        waitForList()
        val saved = activities().single { it.id == openId }
        // 30 minutes at 200 per hour gives 0.5 × 200 = 100.
        assertEquals(ActivityStatus.COMPLETED to 100.0, saved.status to saved.earnedAmount)
        // Sorted so the check does not depend on the order in which completions are returned.
        assertEquals(listOf(100.0, 300.0), completions().map { it["earnings"] as Double }.sorted())
    }

    @Test
    fun trackStartPauseComplete() {
        seed(Activity(title = "Piano", description = "Scales", type = ActivityType.REGULAR, duration = 30, targetAmount = 120.0))
        openActivities()
        click("Piano")
        click("Start")
        click("Pause")
        // After Pause the button reads Start or Resume; either label shows that the pause took
        // effect.
        waitUntil(::shown, hasText("Start") or hasText("Resume"))
        click("Complete")
        waitForList()
        val saved = activities().single()
        assertEquals(ActivityStatus.COMPLETED, saved.status)
        // Exactly one completion record for the single Complete.
        assertEquals(1, completions().size)
    }

    @Test
    fun aSecondStartWithinTheFirstSecondStartsNoSecondTimer() {
        val id = seed(Activity(title = "Piano", description = "Scales", type = ActivityType.REGULAR, duration = 30, targetAmount = 120.0))
        // Gets the activity-scoped view model directly and drives it without the tracking screen.
        val tracking = ViewModelProvider(rule.activity)[ActivityTrackingViewModel::class.java]
        rule.runOnUiThread { tracking.loadActivity(id, uid) }
        // The same looper-advancing wait as waitUntil, but it polls the view model's state instead
        // of the screen.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            tracking.uiState.value is ActivityTrackingUiState.Success
        }
        // All three calls run in one UI-thread block, so no main looper time passes between the
        // two starts and the pause.
        rule.runOnUiThread {
            tracking.startActivity()
            tracking.startActivity()
            tracking.pauseActivity()
        }
        // Three seconds of looper time let any timer started above tick, and the state must still
        // read as not running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse((tracking.uiState.value as ActivityTrackingUiState.Success).isRunning)
    }

    @Test
    fun deleteAsksForConfirmation() {
        seed(Activity(title = "Old habit", description = "To remove", type = ActivityType.BONUS, targetAmount = 10.0))
        openActivities()
        waitFor("Old habit")
        // The first Delete is cancelled in the dialog, and the activity must still be stored
        // afterwards.
        rule.onNode(hasText("Delete") and hasClickAction()).performClick()
        rule.onNode(hasText("Cancel")).performClick()
        assertEquals(1, activities().size)
        rule.onNode(hasText("Delete") and hasClickAction()).performClick()
        // The dialog's Delete button is told apart from the list's Delete button by its dialog
        // ancestor.
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitGone("Old habit")
        assertTrue(activities().isEmpty())
    }

    @Test
    fun aTapOpensTheSiScreenWhenCompletedAndTrackingOtherwise() {
        seed(Activity(title = "Done bonus", description = "b", type = ActivityType.BONUS, status = ActivityStatus.COMPLETED, targetAmount = 10.0))
        seed(Activity(title = "Open jackpot", description = "j", type = ActivityType.JACKPOT, targetAmount = 10.0))
        openActivities()
        // A completed bonus opens the SI screen, recognised by its Update Activity button.
        click("Done bonus")
        waitFor("Update Activity")
        // Back returns to the list so the second activity can be tapped.
        rule.onNode(hasContentDescription("Back")).performClick()
        click("Open jackpot")
        // A pending jackpot opens tracking instead, which shows the completion button and the
        // earnings prompt.
        waitFor("Complete Activity")
        waitFor("Complete this activity to earn")
    }
}
