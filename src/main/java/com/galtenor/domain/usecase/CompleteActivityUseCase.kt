/*
 * Completes an activity through the repository on the IO dispatcher, then brings the caches in
 * line with the result. On success, an activity already cached for the user is patched in place to
 * COMPLETED; otherwise that user's activity cache is dropped. The dashboard cache for the user is
 * invalidated after every success. On failure no cache is touched and only an error is logged, and
 * the repository's Result with the earned amount is returned unchanged.
 */
package com.galtenor.domain.usecase

import android.util.Log
import com.galtenor.data.cache.ActivityCache
import com.galtenor.data.cache.DashboardCache
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.Milestone
import com.galtenor.data.repository.ActivityRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for completing an activity.
 * Invalidates relevant caches after activity completion.
 */
class CompleteActivityUseCase @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val activityCache: ActivityCache,
    private val dashboardCache: DashboardCache
) {
    /**
     * A null actualDuration keeps the cached duration and an empty milestones list keeps the
     * cached milestones, so the defaults leave those cache fields unchanged.
     */
    suspend operator fun invoke(
        activityId: String,
        userId: String,
        actualDuration: Long? = null,
        milestones: List<Milestone> = emptyList()
    ): Result<Double> = withContext(Dispatchers.IO) {
        Log.d("CompleteActivityUseCase", "Completing activity: activityId=$activityId, userId=$userId, duration=$actualDuration")
        
        // Get activity from cache to update it
        val cachedActivity = activityCache.getActivity(activityId, userId)
        
        val result = activityRepository.completeActivity(activityId, userId, actualDuration, milestones)
        
        result.onSuccess { earnedAmount ->
            Log.d("CompleteActivityUseCase", "Activity completed successfully, earnedAmount=$earnedAmount")
            
            // Update activity cache if activity was in cache
            if (cachedActivity != null) {
                // updatedAt becomes the local clock in epoch milliseconds as a string, so the
                // cached entry carries the device time rather than a value from the repository.
                val updatedActivity = cachedActivity.copy(
                    status = ActivityStatus.COMPLETED,
                    duration = actualDuration ?: cachedActivity.duration,
                    updatedAt = System.currentTimeMillis().toString(),
                    milestones = if (milestones.isNotEmpty()) milestones else cachedActivity.milestones
                )
                activityCache.updateActivity(activityId, userId, updatedActivity)
                Log.d("CompleteActivityUseCase", "Updated activity in cache")
            } else {
                // Activity not in cache, invalidate user's cache to force refresh
                activityCache.invalidate(userId)
                Log.d("CompleteActivityUseCase", "Activity not in cache, invalidated cache")
            }
            
            // Invalidate dashboard cache - dashboard will refresh on next load
            dashboardCache.invalidate(userId)
            Log.d("CompleteActivityUseCase", "Dashboard cache invalidated for userId=$userId - dashboard will refresh on next load")
        }
        
        result.onFailure { error ->
            Log.e("CompleteActivityUseCase", "Failed to complete activity", error)
        }
        
        // The Result is returned as is, so callers see the repository's own failure and the cache
        // updates never change the outcome.
        result
    }
}
