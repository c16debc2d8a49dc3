/*
 * Creates an activity through the repository on the IO dispatcher and, on success, adds a copy
 * carrying the returned id to the user's activity cache. The dashboard cache for that user is
 * invalidated only when the new activity's status is COMPLETED, and any other status leaves it
 * alone. Failures are logged and returned with no cache changes.
 */
package com.galtenor.domain.usecase

import android.util.Log
import com.galtenor.data.cache.ActivityCache
import com.galtenor.data.cache.DashboardCache
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.repository.ActivityRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for creating an activity.
 * Invalidates relevant caches after activity creation.
 */
class CreateActivityUseCase @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val activityCache: ActivityCache,
    private val dashboardCache: DashboardCache
) {
    suspend operator fun invoke(activity: Activity): Result<String> = withContext(Dispatchers.IO) {
        Log.d("CreateActivityUseCase", "Creating activity: type=${activity.type}, status=${activity.status}, userId=${activity.userId}")
        
        val result = activityRepository.createActivity(activity)
        
        result.onSuccess { activityId ->
            Log.d("CreateActivityUseCase", "Activity created successfully: activityId=$activityId")
            
            // Update cache with created activity
            val createdActivity = activity.copy(id = activityId)
            // The copy holds the id the repository returned, so later lookups by that id match
            // this cached entry.
            activityCache.addActivity(activity.userId, createdActivity)
            
            // Invalidate dashboard cache only for activities created as completed
            if (activity.status == ActivityStatus.COMPLETED) {
                dashboardCache.invalidate(activity.userId)
                Log.d("CreateActivityUseCase", "Activity created as COMPLETED - dashboard cache invalidated")
            } else {
                // Every status other than COMPLETED reaches this branch, not only PENDING, and the
                // cached dashboard is kept.
                Log.d("CreateActivityUseCase", "Activity created as PENDING - dashboard cache not invalidated")
            }
        }
        
        result.onFailure { error ->
            Log.e("CreateActivityUseCase", "Failed to create activity", error)
        }
        
        // The repository's Result is passed through, so a caller gets the new id on success or the
        // original error.
        result
    }
}
