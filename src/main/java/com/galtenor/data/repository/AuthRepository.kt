/*
 * Wraps Firebase Auth calls as suspend functions returning Result. Each call awaits its Firebase
 * task inside runAuth, which turns any exception except cancellation into a failure whose message
 * comes from readableMessage and keeps the original exception as cause.
 */
package com.galtenor.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.tasks.await

/**
 * Authentication over Firebase Auth.
 * Every call returns a Result; a failure carries a message that can be shown to the user as is.
 */
class AuthRepository {

    private val auth = FirebaseAuth.getInstance()

    suspend fun login(email: String, password: String): Result<FirebaseUser> = runAuth {
        // A sign-in without a user is thrown, and readableMessage falls through to that
        // exception's own text, "Login failed".
        auth.signInWithEmailAndPassword(email, password).await().user
            ?: throw IllegalStateException("Login failed")
    }

    /**
     * Creates the account (which signs it in) and, when a name is given, sets it as display name.
     */
    suspend fun register(email: String, password: String, name: String?): Result<FirebaseUser> = runAuth {
        val user = auth.createUserWithEmailAndPassword(email, password).await().user
            ?: throw IllegalStateException("Registration failed")
        if (!name.isNullOrBlank()) {
            val profileUpdates = UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .build()
            // Awaited, so the user returned already carries the display name.
            user.updateProfile(profileUpdates).await()
        }
        user
    }

    suspend fun resetPassword(email: String): Result<Unit> = runAuth {
        auth.sendPasswordResetEmail(email).await()
        // The awaited task yields no useful value, so Unit is returned to make the Result type
        // Unit.
        Unit
    }

    fun signOut() {
        // Only signs out of Firebase Auth; this class never touches AuthPreferences.
        auth.signOut()
    }

    private inline fun <T> runAuth(block: () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stays cancelled instead of ending as a failed
            // Result.
            throw e
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e), e))
        }
    }

    /**
     * FirebaseAuthWeakPasswordException is a subclass of FirebaseAuthInvalidCredentialsException,
     * so its branch must stay above that one, or a weak password would read as wrong credentials.
     */
    private fun readableMessage(e: Exception): String = when (e) {
        is FirebaseAuthInvalidUserException -> "No account found with this email"
        is FirebaseAuthWeakPasswordException -> "The password is too weak"
        is FirebaseAuthInvalidCredentialsException -> "Incorrect email or password"
        is FirebaseAuthUserCollisionException -> "An account with this email already exists"
        else -> e.message ?: "Authentication failed"
    }
}
