package com.galtenor.domain.usecase

import com.galtenor.data.cache.UserCache
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for getting user information
 */
class GetUserUseCase @Inject constructor(
    private val userRepository: UserRepository,
    private val userCache: UserCache
) {
    /**
     * autoMigrate reaches the repository only on a cache miss or forced refresh. A cached user is
     * returned without it.
     */
    suspend operator fun invoke(
        userId: String, 
        autoMigrate: Boolean = true, 
        forceRefresh: Boolean = false
    ): Result<User?> = withContext(Dispatchers.IO) {
        // Check cache first (unless forcing refresh)
        if (!forceRefresh) {
            val cachedUser = userCache.getUser(userId)
            if (cachedUser != null) {
                return@withContext Result.success(cachedUser)
            }
        }
        
        // Cache miss or forced refresh - fetch from repository
        val result = userRepository.getUser(userId, autoMigrate)
        
        // Store in cache if successful
        if (result.isSuccess) {
            result.getOrNull()?.let { user ->
                userCache.putUser(userId, user)
            }
        }
        
        // Failures are returned unchanged and leave any cached user in place.
        result
    }
}
