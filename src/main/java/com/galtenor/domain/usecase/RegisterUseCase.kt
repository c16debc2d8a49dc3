package com.galtenor.domain.usecase

import com.google.firebase.auth.FirebaseUser
import com.galtenor.data.repository.AuthRepository
import com.galtenor.utils.PasswordValidator
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Register Use Case
 * 
 * Handles user registration with email, password, and optional name.
 * Returns Firebase Authentication result.
 */

class RegisterUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    /**
     * Register a new user with email and password
     * 
     * @param email The user's email address
     * @param password The user's password (required, must meet security requirements)
     * @param name The user's display name (optional)
     * @return Result with FirebaseUser on success, or a failure with IllegalArgumentException
     * if the password doesn't meet requirements, or another exception on failure
     */
    suspend operator fun invoke(
        email: String,
        password: String,
        name: String? = null
    ): Result<FirebaseUser> = withContext(Dispatchers.Default) {
        // Validate password on background thread
        val passwordValidation = PasswordValidator.validatePassword(password)
        // Validation runs before any repository call, so a rejected password never reaches
        // registration.
        if (!passwordValidation.isValid) {
            // Each issue gets its own bullet line: two issues A and B give "• A\n• B" after the
            // header line.
            return@withContext Result.failure(
                IllegalArgumentException(
                    "Password does not meet security requirements:\n" +
                    passwordValidation.issues.joinToString("\n• ", prefix = "• ")
                )
            )
        }
        
        // Perform registration on IO thread
        withContext(Dispatchers.IO) {
            // Only the repository step moves to IO. Its Result is returned as-is from the outer
            // Default block.
            authRepository.register(email, password, name)
        }
    }
}
