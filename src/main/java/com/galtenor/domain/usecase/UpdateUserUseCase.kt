package com.galtenor.domain.usecase

import com.galtenor.data.cache.UserCache
import com.galtenor.data.repository.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Update User Use Case
 * 
 * Handles user updates and invalidates cache on success.
 * Returns result of the update operation.
 */

class UpdateUserUseCase @Inject constructor(
    private val userRepository: UserRepository,
    private val userCache: UserCache
) {
    /**
     * Update user data
     * 
     * @param userId The user's unique identifier
     * @param updates Map containing fields to update
     * @return Result with success or exception on failure
     */
    suspend operator fun invoke(
        userId: String,
        updates: Map<String, Any>
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The updates map is passed through as given, with no field checks here.
        val result = userRepository.updateUser(userId, updates)
        
        // Invalidate cache on success
        if (result.isSuccess) {
            // Only a successful write drops this userId's cache entry. After a failure the cache
            // keeps its old value.
            userCache.invalidate(userId)
        }
        
        // The repository's Result is returned whether or not the cache was invalidated.
        result
    }
}
