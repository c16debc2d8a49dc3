package com.galtenor.domain.usecase

import com.galtenor.data.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reset Password Use Case
 * 
 * Handles password reset requests.
 */

class ResetPasswordUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    /**
     * Request a password reset for the given email address
     * 
     * @param email The user's email address
     * @return Result with Unit on success or exception on failure
     */
    suspend operator fun invoke(email: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO. The repository's Result is returned unchanged: Unit on success,
        // the failure otherwise.
        authRepository.resetPassword(email)
    }
}
