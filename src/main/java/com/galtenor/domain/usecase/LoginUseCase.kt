package com.galtenor.domain.usecase

import com.google.firebase.auth.FirebaseUser
import com.galtenor.data.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Login Use Case
 * 
 * Handles user login with email and password.
 * Returns Firebase Authentication result.
 */

class LoginUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    /**
     * Login with email and password
     * 
     * @param email The user's email address
     * @param password The user's password
     * @return Result with FirebaseUser on success or exception on failure
     */
    suspend operator fun invoke(
        email: String,
        password: String
    ): Result<FirebaseUser> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO so callers may use it from the main thread. The repository's
        // Result comes back unchanged, with no extra handling here.
        authRepository.login(email, password)
    }
}
