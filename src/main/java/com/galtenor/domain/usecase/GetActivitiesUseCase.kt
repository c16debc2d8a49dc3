package com.galtenor.domain.usecase

import com.galtenor.data.cache.ActivityCache
import com.galtenor.data.models.Activity
import com.galtenor.data.repository.ActivityRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for getting all activities for a user
 */
class GetActivitiesUseCase @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val activityCache: ActivityCache
) {
    /**
     * forceRefresh skips only the cache read. A fresh successful fetch still overwrites the cached
     * list.
     */
    suspend operator fun invoke(userId: String, forceRefresh: Boolean = false): Result<List<Activity>> {
        return withContext(Dispatchers.IO) {
            // Check cache first (unless forcing refresh)
            if (!forceRefresh) {
                val cachedActivities = activityCache.getActivities(userId)
                if (cachedActivities != null) {
                    // A cache hit returns without calling the repository at all.
                    return@withContext Result.success(cachedActivities)
                }
            }
            
            // Cache miss or forced refresh - fetch from repository
            val result = activityRepository.getActivities(userId)
            
            // Store in cache if successful
            if (result.isSuccess) {
                result.onSuccess { activities ->
                    activityCache.putActivities(userId, activities)
                }
            }
            
            // A failed fetch is returned as-is. Any existing cache entry is neither used as a
            // fallback nor cleared.
            result
        }
    }
}
