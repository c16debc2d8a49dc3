/*
 * Drives sign-up, login, password reset, splash routing and logout end to end through
 * MainActivity, then checks what FirebaseAuth, UserRepository and AuthPreferences hold afterwards.
 * A RuleChain runs seed before the compose rule launches the activity, so the splash already sees
 * the state that the test method's name selects. Each test instance has its own random email, and
 * seed signs out of the shared FirebaseAuth first, so no session carries over between tests.
 * Helpers poll the semantics tree for up to 15 seconds because screens change only after
 * asynchronous auth and store calls finish.
 */
package com.galtenor.auth

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.MainActivity
import com.galtenor.data.models.User
import com.galtenor.data.preferences.AuthPreferences
import com.galtenor.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith

/**
 * Sign-up, login, password reset and the splash routing, driven through MainActivity with the
 * real view models and the Firebase stand-ins.
 */
@RunWith(AndroidJUnit4::class)
class AuthFlowTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own address and account, and
     * seed and the test body see the same one.
     */
    private val email = "auth-${UUID.randomUUID()}@example.com"
    /**
     * Has eleven characters with uppercase, lowercase, a digit and a special character and no
     * spaces, so it passes every rule PasswordValidatorTest checks.
     */
    private val password = "Str0ng!pass"
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val auth get() = FirebaseAuth.getInstance()

    private val compose = createAndroidComposeRule<MainActivity>()

    /** Seeds the account the test's name asks for before the activity starts. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        // The watcher is the outer rule, so starting runs before the compose rule launches
        // MainActivity; the method name decides what seed sets up, so renaming a test can change
        // its starting state.
        override fun starting(description: Description) = seed(description.methodName)
    }).around(compose)

    /**
     * Sign-up tests start with no account; otherwise creating the account leaves it signed in, and
     * the branches below choose the state the splash sees, with login and reset tests falling to
     * the last branch.
     */
    private fun seed(testName: String) = runBlocking {
        auth.signOut()
        if (testName.startsWith("register")) return@runBlocking
        val user = auth.createUserWithEmailAndPassword(email, password).await().user!!
        when {
            testName.endsWith("OnboardedUserToMain") -> UserRepository.create(context).createUser(
                User(id = user.uid, name = "Olga Onboarded", email = email, hasCompletedOnboarding = true)
            ).getOrThrow()
            // Signed in without a user document, as right after sign-up.
            testName.endsWith("NotOnboardedUserToWelcome") -> Unit
            // An existing account, signed out.
            else -> auth.signOut()
        }
    }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing while the text is absent;
     * substring lets a long message be matched by part of it.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        // Scrolls first so buttons further down a scrolling form can be clicked; onNodeWithText
        // fails if the text matches no node or several.
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /**
     * getOrNull turns a failed read as well as a missing document into null, so the result works
     * as a waitUntil condition.
     */
    private fun userDocument(uid: String): User? = runBlocking { UserRepository.create(context).getUser(uid).getOrNull() }

    @Test
    fun registerRefusesWeakPasswordThenCreatesAccountAndOpensOnboarding() {
        waitForText("Sign In")
        click("Don't have an account? Sign Up")
        waitForText("Create Account")
        compose.onNodeWithText("Full Name").performTextInput("Rita Register")
        compose.onNodeWithText("Email").performTextInput(email)
        // Eight lowercase letters: long enough, but lacking an uppercase letter, a number and a
        // special character.
        compose.onNodeWithText("Password").performTextInput("weakpass")
        click("Sign Up")

        waitForText("Password does not meet security requirements", substring = true)
        compose.onNodeWithText("• At least one uppercase letter", substring = true).assertExists()
        compose.onNodeWithText("• At least one number", substring = true).assertExists()
        assertNull(auth.currentUser)

        // performTextReplacement replaces the field's text, where performTextInput would append to
        // the weak password.
        compose.onNodeWithText("Password").performTextReplacement(password)
        click("Sign Up")

        waitForText("Get Started")
        val user = auth.currentUser!!
        assertEquals(email, user.email)
        assertEquals("Rita Register", user.displayName)
        // The user document can be written after onboarding already shows, so it is polled for
        // rather than read once.
        compose.waitUntil(15_000) { userDocument(user.uid) != null }
        val document = userDocument(user.uid)!!
        assertEquals("Rita Register", document.name)
        assertFalse(document.hasCompletedOnboarding)
    }

    @Test
    fun loginShowsWrongPasswordThenSignsInSavesStateAndEnsuresUserDocument() {
        // Signed out: the splash hands over to Login.
        waitForText("Sign In")
        compose.onNodeWithText("Email").performTextInput(email)
        // Differs from the seeded password, so the account exists but this sign-in fails.
        compose.onNodeWithText("Password").performTextInput("Wrong!pass1")
        click("Sign In")
        waitForText("Incorrect email or password")
        assertNull(auth.currentUser)

        compose.onNodeWithText("Password").performTextReplacement(password)
        click("Sign In")

        // No user document yet, so onboarding comes next.
        waitForText("Get Started")
        val uid = auth.currentUser!!.uid
        compose.waitUntil(15_000) { userDocument(uid) != null }
        assertEquals(email, userDocument(uid)!!.email)
        // first() reads the flag's current value from the preferences flow.
        assertTrue(runBlocking { AuthPreferences(context).isLoggedIn().first() })
    }

    @Test
    fun resetPasswordNeedsAKnownEmailAndConfirmsIt() {
        waitForText("Sign In")
        click("Forgot Password?")
        waitForText("Send Reset Link")

        // With the email field still empty, the form stops at its own prompt.
        click("Send Reset Link")
        waitForText("Please enter your email")

        compose.onNodeWithText("Email").performTextInput("nobody-${UUID.randomUUID()}@example.com")
        click("Send Reset Link")
        waitForText("No account found with this email")

        compose.onNodeWithText("Email").performTextReplacement(email)
        click("Send Reset Link")
        waitForText("A password reset link has been sent to $email")
    }

    @Test
    fun splashSendsSignedInNotOnboardedUserToWelcome() {
        // seed left this account signed in without a user document, so the splash goes to
        // onboarding and Login never appears.
        waitForText("Get Started")
        compose.onNodeWithText("Sign In").assertDoesNotExist()
        // The light theme's dark teal status bar gets light icons.
        compose.activityRule.scenario.onActivity {
            assertFalse(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars)
        }
    }

    @Test
    fun splashSendsOnboardedUserToMain() {
        waitForText("Dashboard")
        compose.onNodeWithText("Get Started").assertDoesNotExist()

        // Logout from Profile signs out and returns to Login.
        compose.onNodeWithText("Profile").performClick()
        waitForText("Logout")
        click("Logout")
        waitForText("Sign In")
        // Logout clears both the FirebaseAuth session and the stored logged-in flag.
        assertNull(auth.currentUser)
        assertFalse(runBlocking { AuthPreferences(context).isLoggedIn().first() })

        // Signing in again goes straight to Main: onboarding is not left below it on the back stack.
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextInput(password)
        click("Sign In")
        waitForText("Dashboard")
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Lets navigation settle after the back press before checking what is on screen.
        compose.waitForIdle()
        compose.onNodeWithText("Get Started").assertDoesNotExist()
    }
}
