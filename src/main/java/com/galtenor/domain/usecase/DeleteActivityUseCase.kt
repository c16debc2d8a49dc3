/*
 * Deletes an activity through the repository on the IO dispatcher and, only when that delete
 * succeeds, removes it from the activity cache and invalidates the user's dashboard cache. The
 * repository's Result reaches the caller either way.
 */
package com.galtenor.domain.usecase

import com.galtenor.data.cache.ActivityCache
import com.galtenor.data.cache.DashboardCache
import com.galtenor.data.repository.ActivityRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for deleting an activity
 */
class DeleteActivityUseCase @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val activityCache: ActivityCache,
    private val dashboardCache: DashboardCache
) {
    suspend operator fun invoke(activityId: String, userId: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            android.util.Log.d("DeleteActivityUseCase", "Deleting activity: activityId=$activityId, userId=$userId")
            
            val result = activityRepository.deleteActivity(activityId, userId)
            
            // Caches change only after a confirmed delete, so a failed delete leaves cached data
            // as it was.
            if (result.isSuccess) {
                android.util.Log.d("DeleteActivityUseCase", "Activity deleted successfully, updating caches")
                
                // Remove the deleted activity from the activity cache
                activityCache.removeActivity(activityId, userId)
                
                // Invalidate dashboard cache so it refreshes on next access
                // The dashboard will refresh automatically when user navigates to it
                dashboardCache.invalidate(userId)
                android.util.Log.d("DeleteActivityUseCase", "✅ Caches updated - dashboard cache invalidated for userId=$userId")
                android.util.Log.d("DeleteActivityUseCase", "Dashboard will automatically refresh when user navigates to it")
            }
            
            // onFailure returns its receiver, so this last expression makes the repository's
            // Result, success or failure, the value returned by withContext and invoke.
            result.onFailure { error ->
                android.util.Log.e("DeleteActivityUseCase", "Failed to delete activity", error)
            }
        }
    }
}
