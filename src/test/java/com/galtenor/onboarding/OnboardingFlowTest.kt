/*
 * Drives the whole app under Robolectric through its Compose UI. Each test first creates a
 * Firebase account and a user document, then launches MainActivity and finds screens and controls
 * by their visible text. Afterwards it checks what was stored: the User fields, the signed
 * contract PDF, and the default activities made from the rates. The helpers chain in flow order:
 * enterIncome leaves the app on the SIP screen, and signContract expects the contract screen.
 * Because screens appear asynchronously, waitFor polls before each step that needs a new screen.
 */
package com.galtenor.onboarding

import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.MainActivity
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.SISRates
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Onboarding through the app (MainActivity, real Hilt view models, the Firebase stand-ins): each
 * test signs in a fresh account with a user document, starts the app and walks Welcome, income,
 * SIP, contract and SIS rates, or the same steps again from the profile.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingFlowTest {
    /**
     * ActivityScenario launches the activity rather than the rule, so an empty compose rule is
     * used to find whatever Compose hierarchy is on screen.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Used both to seed the user document before launch and to read it back afterwards.
     */
    private val users = UserRepository.create(ApplicationProvider.getApplicationContext())

    /**
     * Signs out first so the new account becomes the current user. The lambda builds the document
     * from the new uid, and the email is copied in to match the account. The app is launched only
     * after the document exists, so it sees the user at startup.
     */
    private fun start(user: (String) -> User = { User(id = it, name = "Ona Tester") }): String = runBlocking {
        val auth = FirebaseAuth.getInstance()
        auth.signOut()
        val email = "onboarding-${UUID.randomUUID()}@example.com"
        auth.createUserWithEmailAndPassword(email, "Secret#123").await()
        val uid = auth.currentUser!!.uid
        users.createUser(user(uid).copy(email = email)).getOrThrow()
        ActivityScenario.launch(MainActivity::class.java)
        uid
    }

    /**
     * Polls for up to 20 seconds until some node shows exactly this text, and fails the test if
     * none ever does.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads the stored user back, failing if there is none.
     */
    private fun stored(uid: String): User = runBlocking { users.getUser(uid, false).getOrThrow()!! }

    /**
     * Requiring a click action skips nodes that only show the same text, such as headings.
     * Scrolling first brings the control into view before the click.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** Welcome, then the income step up to the SIP figures. */
    private fun enterIncome(current: String, target: String, yearly: Boolean = false) {
        waitFor("Get Started")
        click("Get Started")
        waitFor("Current Income")
        // The frequency is chosen before any amount is typed.
        if (yearly) click("Yearly")
        compose.onNodeWithText("Current Income").performTextInput(current)
        // With only the current income filled in, Continue stays disabled.
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        compose.onNodeWithText("Target Income").performTextInput(target)
        click("Continue")
        waitFor("SIP Target Amount:")
    }

    /**
     * A 300 ms swipe across the pad's width, rising slightly, which leaves a single stroke on it.
     */
    private fun sign() = compose.onNodeWithContentDescription("Signature pad").performScrollTo().performTouchInput {
        swipe(Offset(20f, centerY), Offset(width - 20f, centerY - 30f), 300)
    }

    /** Agrees and signs; the contract cannot be completed unsigned, nor after clearing. */
    private fun signContract() {
        waitFor("Complete Contract")
        // onNode needs exactly one match, so the agreement checkbox must be the only toggleable
        // node on the screen.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        val complete = compose.onNodeWithText("Complete Contract")
        // Agreeing alone does not enable completion.
        complete.performScrollTo().assertIsNotEnabled()
        sign()
        complete.performScrollTo().assertIsEnabled()
        click("Clear")
        // Clearing the pad disables completion again, so a fresh signature is required.
        complete.performScrollTo().assertIsNotEnabled()
        sign()
        click("Complete Contract")
    }

    @Test
    fun incomeStepSavesAmountsAndFrequencyAndYearlySipUsesYearHours() {
        val uid = start()
        // The target is taken as a yearly figure.
        enterIncome("30000", "960000", yearly = true)
        val user = stored(uid)
        assertEquals(30000.0, user.currentIncome)
        assertEquals(960000.0, user.targetIncome)
        assertEquals("yearly", user.incomeFrequency)
        // SIP target is 4 x target; a yearly target is paid over 9600 hours (800 x 12).
        compose.onNodeWithText("₹3,840,000.00").assertExists()
        // 4 x 960000 = 3,840,000 and 960000 / 9600 = 100.
        compose.onNodeWithText("₹100.00").assertExists()
    }

    @Test
    fun sipStepShowsAndSavesMonthlyFigures() {
        val uid = start()
        enterIncome("30000", "40000")
        // Monthly: 4 x 40000 = 160,000, and 40000 over 800 hours is 50.
        compose.onNodeWithText("₹160,000.00").assertExists()
        compose.onNodeWithText("₹50.00").assertExists()
        click("Complete Onboarding")
        // Moving on to the contract is what saves the SIP figures.
        waitFor("Complete Contract")
        val user = stored(uid)
        assertEquals(160000.0, user.sipTarget)
        assertEquals(50.0, user.hourlySipPayout)
    }

    @Test
    fun signedContractIsUploadedAsPdfAndCompletesOnboarding() {
        val uid = start()
        enterIncome("30000", "40000")
        click("Complete Onboarding")
        signContract()
        waitFor("Setup SIS Rates")
        val user = stored(uid)
        assertTrue(user.hasCompletedOnboarding)
        // contractUrl is a file URI, and its path leads to the PDF written locally.
        val pdf = File(Uri.parse(user.contractUrl).path!!)
        assertTrue(pdf.name.startsWith("contract_${uid}_") && pdf.name.endsWith(".pdf"))
        PDDocument.load(pdf).use { document ->
            val text = PDFTextStripper().getText(document)
            // The extracted text is the failure message, so a mismatch shows what the PDF
            // contains.
            assertTrue(text, text.contains("Ona Tester") && text.contains("160,000.00") && text.contains("50.00"))
            // The signature is drawn as an image on the page.
            assertEquals(1, document.getPage(0).resources.xObjectNames.count())
        }
    }

    @Test
    fun ratesAreSavedAndOnboardingEndsInMain() {
        val uid = start()
        enterIncome("30000", "40000")
        click("Complete Onboarding")
        signContract()
        waitFor("Setup SIS Rates")
        // All text fields on the rates screen, in screen order. The six rates fill indices 0 to 5
        // in the same order as the SISRates constructor, as the saved value shows.
        val fields = compose.onAllNodes(hasSetTextAction())
        listOf("10", "20", "30", "40", "50").forEachIndexed { i, v -> fields[i].performScrollTo().performTextInput(v) }
        // Every rate must be above zero; digits only.
        fields[5].performScrollTo().performTextInput("0")
        // A rate of 0 keeps saving disabled.
        compose.onNodeWithText("Save SIS Rates").performScrollTo().assertIsNotEnabled()
        fields[5].performTextReplacement("6.5")
        // "6.5" is refused too, since only digits are accepted.
        compose.onNodeWithText("Save SIS Rates").assertIsNotEnabled()
        fields[5].performTextReplacement("60")
        click("Save SIS Rates")
        // On the first run, saving the rates ends onboarding on the main screen.
        waitFor("Dashboard")
        val user = stored(uid)
        assertTrue(user.hasSetupSISRates)
        assertEquals(SISRates(10.0, 20.0, 30.0, 40.0, 50.0, 60.0), user.sisRates)
    }

    @Test
    fun changeIncomeFromProfileGoesThroughRatesAndContractBackToProfile() {
        // An already onboarded user with rates, so the app opens the main screen rather than
        // Welcome.
        val uid = start {
            User(
                id = it, name = "Ona Tester", hasCompletedOnboarding = true, hasSetupSISRates = true,
                currentIncome = 30000.0, targetIncome = 40000.0, incomeFrequency = "monthly",
                sipTarget = 160000.0, hourlySipPayout = 50.0, sisRates = SISRates(10.0, 20.0, 30.0, 40.0, 50.0, 60.0)
            )
        }
        waitFor("Profile")
        // Clicks the Profile navigation entry, which carries a click action.
        compose.onNode(hasText("Profile") and hasClickAction()).performClick()
        waitFor("Change Income")
        click("Change Income")
        // Prefilled from the user, with a way back.
        waitFor("40000")
        compose.onNodeWithContentDescription("Back").assertExists()
        compose.onNodeWithText("40000").performTextReplacement("48000")
        click("Continue")
        // From the profile, the rates step comes before the contract, the reverse of the first-run
        // order.
        waitFor("Setup SIS Rates")
        // Waiting for "60" ensures the rate fields are prefilled from the stored rates before one
        // is replaced.
        waitFor("60")
        // Index 1 is regularFixed, changed from 20 to 25.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("25")
        click("Save SIS Rates")
        signContract()
        // After the new contract is signed, the flow returns to the profile.
        waitFor("Change Income")
        val user = stored(uid)
        assertEquals(48000.0, user.targetIncome)
        assertEquals(25.0, user.sisRates!!.regularFixed, 0.0)
        assertTrue(user.contractUrl!!.endsWith(".pdf"))
        // The default activities follow the rates: an hour at the regular hourly rate, the bonus and
        // jackpot fixed rates.
        val activities = runBlocking { ActivityRepository().getActivities(uid).getOrThrow() }
        // The regularFixed rate of 25 plays no part: regular is one hour at 10, and bonus and
        // jackpot are the fixed 40 and 60.
        assertEquals(
            mapOf(ActivityType.REGULAR to 10.0, ActivityType.BONUS to 40.0, ActivityType.JACKPOT to 60.0),
            activities.associate { it.type to it.targetAmount }
        )
        // The one hour is stored as 60 minutes.
        assertEquals(60L, activities.single { it.type == ActivityType.REGULAR }.duration)
    }
}
