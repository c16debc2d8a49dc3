// Stand-in for the Firebase Auth SDK (in-memory accounts), not the real service.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Email/password authentication over accounts kept in memory for the life of the process.
 * Empty arguments throw [IllegalArgumentException] at once, as the real SDK does; other
 * failures come back in the returned Task.
 */
class FirebaseAuth private constructor() {

    /** Told the state when added and after every sign-in and sign-out (on the calling thread). */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val user: FirebaseUser, val password: String)

    /** Accounts by lower-case email. */
    private val accounts = HashMap<String, Account>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    /**
     * The signed-in user is held in memory only, so a restart signs out, unlike Firebase, which
     * keeps it on disk.
     */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Creates an account and signs it in. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        checkArguments(email, password)?.let { return Tasks.forException(it) }
        val user = synchronized(accounts) {
            val error = when {
                email.lowercase() in accounts -> FirebaseAuthUserCollisionException(
                    "ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."
                )
                password.length < 6 -> FirebaseAuthWeakPasswordException(
                    "ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]",
                    "Password should be at least 6 characters"
                )
                else -> null
            }
            if (error != null) return Tasks.forException(error)
            FirebaseUser(newUid(), email.lowercase()).also { accounts[email.lowercase()] = Account(it, password) }
        }
        return signedIn(user)
    }

    /** Signs in an existing account when the password matches. */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        checkArguments(email, password)?.let { return Tasks.forException(it) }
        val account = synchronized(accounts) { accounts[email.lowercase()] } ?: return Tasks.forException(userNotFound())
        if (account.password != password) {
            return Tasks.forException(
                FirebaseAuthInvalidCredentialsException(
                    "ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."
                )
            )
        }
        return signedIn(account.user)
    }

    /** Succeeds for a known account (no mail is sent). */
    fun sendPasswordResetEmail(email: String): Task<Void> {
        checkArguments(email)?.let { return Tasks.forException(it) }
        val known = synchronized(accounts) { email.lowercase() in accounts }
        return if (known) Tasks.forResult(null) else Tasks.forException(userNotFound())
    }

    fun signOut() {
        currentUser = null
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    /**
     * The user is set and the listeners are called before an already completed Task is returned;
     * Firebase completes its Task later, after the server replies.
     */
    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
        return Tasks.forResult(object : AuthResult {
            override val user: FirebaseUser = user
        })
    }

    /** Throws for an empty argument; returns the error for a malformed email, else null. */
    private fun checkArguments(email: String, vararg others: String): Exception? {
        require(email.isNotEmpty() && others.all { it.isNotEmpty() }) { "Given String is empty or null" }
        return if (EMAIL.matches(email)) null
        else FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
    }

    private fun userNotFound() = FirebaseAuthInvalidUserException(
        "ERROR_USER_NOT_FOUND",
        "There is no user record corresponding to this identifier. The user may have been deleted."
    )

    private fun newUid() = (1..28).map { ID_CHARS.random() }.joinToString("")

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

/** Outcome of a sign-in or account creation. */
interface AuthResult {
    val user: FirebaseUser?
}
