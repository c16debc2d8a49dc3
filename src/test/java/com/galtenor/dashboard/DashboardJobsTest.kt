/*
 * Runs the dashboard, profile, notifications, about and history screens through MainActivity and
 * checks their figures, order and stored results. The signedIn resource is the outer rule, so it
 * fills uid and email and writes the user document before the compose rule starts the activity.
 * seed writes activities straight through ActivityRepository with a chosen createdAt, which is how
 * tests set up past days. Each wait helper advances Robolectric's main looper while polling, and
 * top compares node positions to check on-screen order.
 */
package com.galtenor.dashboard

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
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
import com.galtenor.utils.formatCurrency
import com.google.firebase.auth.FirebaseAuth
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Dashboard, profile, notifications, about and history through the app: MainActivity, real Hilt
 * view models and repositories, the Firebase stand-ins. Each test signs in a fresh onboarded user
 * (monthly target 2000) before the activity starts; a test's activities are stored while the
 * splash still shows, before any of these screens loads.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class DashboardJobsTest {

    /**
     * Empty until signedIn.before runs; seed, the profile checks and the stored-user reads all
     * depend on it.
     */
    private var uid = ""
    private var email = ""
    private val repo = ActivityRepository()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, used to backdate createdAt.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * Produces the yyyy-MM-dd strings the history test looks for as date headings.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private val signedIn = object : ExternalResource() {
        override fun before() = runBlocking {
            val auth = FirebaseAuth.getInstance()
            // Signs out first so a session from an earlier test cannot carry over;
            // createUserWithEmailAndPassword then leaves the new user signed in.
            auth.signOut()
            email = "dash-${UUID.randomUUID()}@example.com"
            auth.createUserWithEmailAndPassword(email, "Secret#123").await()
            uid = auth.currentUser!!.uid
            UserRepository.create(ApplicationProvider.getApplicationContext()).createUser(
                User(
                    id = uid, name = "Ada Lovelace", email = email, mobile = "111",
                    hasCompletedOnboarding = true, hasSetupSISRates = true,
                    currentIncome = 1000.0, targetIncome = 2000.0, incomeFrequency = "monthly",
                    sisRates = SISRates(regularHourly = 20.0, bonusFixed = 50.0)
                )
            ).getOrThrow()
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signedIn).around(rule)

    /**
     * Overrides userId and createdAt on a copy, so every seeded activity belongs to the current
     * user, with createdAt stored as milliseconds in text; returns the new activity's id, which
     * completeActivity needs.
     */
    private fun seed(activity: Activity, createdAt: Long = System.currentTimeMillis()): String = runBlocking {
        repo.createActivity(activity.copy(userId = uid, createdAt = createdAt.toString())).getOrThrow()
    }

    /**
     * Robolectric's looper clock stands still while compose waits, so the dashboard's 300 ms
     * debounce (a Handler delay on the main looper) would never end: each poll moves it on.
     */
    private fun waitShown(matcher: SemanticsMatcher) = rule.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitFor(text: String) = waitShown(hasText(text, substring = true))

    private fun click(text: String) {
        waitFor(text)
        // waitFor matches a substring, but the click needs the exact text on a clickable node, so
        // a heading or label with the same words is not chosen.
        rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
    }

    private fun clickIcon(description: String) {
        waitShown(hasContentDescription(description))
        rule.onNode(hasContentDescription(description)).performClick()
    }

    /**
     * Picks the editable field whose text contains the label and scrolls it into view before the
     * caller edits it.
     */
    private fun field(label: String): SemanticsNodeInteraction =
        rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performScrollTo()

    /**
     * Top edge in root coordinates; a smaller value is higher on screen, so comparing two tops
     * checks their order.
     */
    private fun top(text: String) = rule.onNodeWithText(text, substring = true).getUnclippedBoundsInRoot().top

    private fun openTab(label: String) {
        waitFor(label)
        rule.onNode(hasText(label) and hasClickAction()).performClick()
    }

    @Test
    fun dashboardShowsIncomeTargetBalanceAndStreak() {
        // 90 minutes at 20 an hour pays 30; the bonus pays its 50.
        seed(Activity(title = "Study", type = ActivityType.REGULAR, status = ActivityStatus.COMPLETED, duration = 90, targetAmount = 20.0))
        seed(Activity(title = "Gym", type = ActivityType.BONUS, status = ActivityStatus.COMPLETED, targetAmount = 50.0))
        waitFor("Ada Lovelace")
        waitFor("Total Income")
        // The two completed activities add up to 30 + 50 = 80.
        rule.onNodeWithText(80.0.formatCurrency()).assertExists()
        // Yearly target 12 x 2000 less the income so far.
        rule.onNodeWithText(23920.0.formatCurrency()).assertExists()
        // Both activities were completed today, which makes a one-day streak.
        rule.onNodeWithText("1 day").assertExists()
        // Today's bar carries the day's earnings, under today's short day name.
        rule.onNodeWithText(SimpleDateFormat("EEE", Locale.getDefault()).format(Date())).assertExists()
        // The bar label shows the plain amount, without currency formatting.
        rule.onNodeWithText("80").assertExists()
    }

    @Test
    fun profileEditIsSavedAndShownAgain() {
        openTab("Profile")
        waitFor(email)
        rule.onNodeWithText(2000.0.formatCurrency()).assertExists()
        // The stored incomeFrequency is lowercase monthly; the screen shows it capitalized.
        rule.onNodeWithText("Monthly").assertExists()

        // Cancelling an edit keeps the stored data.
        clickIcon("Edit")
        field("Name").performTextReplacement("Nobody")
        // Cancel discards the typed name, so the unchanged stored name shows again.
        clickIcon("Cancel")
        waitFor("Ada Lovelace")

        clickIcon("Edit")
        field("Mobile").performTextReplacement("+91 98765 43210")
        clickIcon("Select date")
        // The dialog is a platform view, so it is driven on the UI thread.
        rule.runOnUiThread {
            val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePicker months count from zero, so month 4 appears as 05 in the date the field
            // shows.
            dialog.updateDate(1990, 4, 17)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor("1990-05-17")
        click("Save")
        waitFor("+91 98765 43210")

        val stored = runBlocking { UserRepository.create(ApplicationProvider.getApplicationContext()).getUser(uid).getOrThrow()!! }
        assertEquals("+91 98765 43210" to "1990-05-17", stored.mobile to stored.dateOfBirth)
        // The name stays as stored because the earlier edit was cancelled.
        assertEquals("Ada Lovelace", stored.name)

        // Away and back: read again from the store.
        openTab("Dashboard")
        waitFor("Total Income")
        openTab("Profile")
        waitFor("+91 98765 43210")
        rule.onNodeWithText("1990-05-17").assertExists()
    }

    @Test
    fun notificationsComeFromActivitiesNewestFirst() {
        // Still pending and created two days ago, so it gives the older notification.
        seed(Activity(title = "Read a book", type = ActivityType.BONUS, targetAmount = 50.0), System.currentTimeMillis() - 2 * day)
        seed(Activity(title = "Morning run", type = ActivityType.BONUS, status = ActivityStatus.COMPLETED, targetAmount = 50.0))
        // A cancelled activity yields no notification at all.
        seed(Activity(title = "Dropped plan", type = ActivityType.BONUS, status = ActivityStatus.CANCELLED, targetAmount = 50.0))
        clickIcon("Notifications")
        waitFor("Activity completed")
        rule.onNodeWithText("You completed \"Morning run\"").assertExists()
        rule.onNodeWithText("\"Read a book\" is waiting to be completed").assertExists()
        assertTrue(rule.onAllNodesWithText("Dropped plan", substring = true).fetchSemanticsNodes().isEmpty())
        // The completed activity, created now, sits above the older pending one.
        assertTrue(top("Morning run") < top("Read a book"))
        clickIcon("Back")
        waitFor("Total Income")
    }

    @Test
    fun aboutOpensFromProfileAndGoesBack() {
        openTab("Profile")
        click("About")
        waitFor("GalteNor")
        rule.onNodeWithText("What it does").assertExists()
        clickIcon("Back")
        waitFor(email)
    }

    @Test
    fun historyGroupsEntriesByDateNewestFirst() {
        // Three days back in milliseconds, used both to backdate activities and to name their date
        // heading.
        val threeDaysAgo = System.currentTimeMillis() - 3 * day
        // Created three days ago but completed now: it belongs to today.
        val late = seed(Activity(title = "Late finish", type = ActivityType.BONUS, targetAmount = 50.0), threeDaysAgo)
        // Uses the id seed returned; completeActivity also takes the owner's uid.
        runBlocking { repo.completeActivity(late, uid).getOrThrow() }
        seed(Activity(title = "Still open", type = ActivityType.BONUS, targetAmount = 50.0), threeDaysAgo)
        // A gratitude entry with a fixed past entryDate, so it forms the oldest group.
        seed(Activity(title = "Thankful", type = ActivityType.GRATITUDE, content = "Family", entryDate = "2024-01-15"))
        openTab("History")
        val today = dateFormat.format(Date())
        val older = dateFormat.format(Date(threeDaysAgo))
        waitFor("2024-01-15")
        // Expected from the top: today's heading, Late finish, the older heading, Still open, the
        // fixed-date heading, Thankful; each heading precedes its entries and groups run newest
        // first.
        assertTrue(top(today) < top("Late finish"))
        assertTrue(top("Late finish") < top(older))
        assertTrue(top(older) < top("Still open"))
        assertTrue(top("Still open") < top("2024-01-15"))
        assertTrue(top("2024-01-15") < top("Thankful"))
    }

    @Test
    fun userWithoutActivitiesSeesEmptyNotificationsAndHistory() {
        clickIcon("Notifications")
        // A user with no activities gets the empty-state text on both screens.
        waitFor("No notifications yet")
        clickIcon("Back")
        openTab("History")
        waitFor("No history yet")
    }
}
