/*
 * Builds the three starting activities from the user's SIS rates and saves them one by one through
 * a new ActivityRepository, collecting the ids in creation order. The result holds either all
 * three ids or the first error.
 */
package com.galtenor.utils

import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.SISRates
import com.galtenor.data.repository.ActivityRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Creates a user's starting activities once the contract is signed: one regular activity of an
 * hour at the regular hourly rate, one bonus activity at the bonus fixed rate and one jackpot
 * activity at the jackpot fixed rate (the same rates CreateActivityScreen prefills).
 */
object ActivityGenerator {
    /**
     * This value is in minutes, so the regular activity lasts one hour. Its targetAmount is the
     * hourly rate itself, e.g. a rate of 200 per hour gives a target of 200.
     */
    private const val DEFAULT_REGULAR_MINUTES = 60L

    /**
     * Returns the new activity ids. The writes finish even if the signing screen is left
     * meanwhile; the first failure stops the rest and is returned.
     */
    suspend fun createDefaultActivities(userId: String, sisRates: SISRates): Result<List<String>> =
        withContext(NonCancellable) {
            val repository = ActivityRepository()
            val activities = listOf(
                Activity(
                    userId = userId,
                    title = "Regular SI",
                    description = "Daily self-investment for consistent growth",
                    type = ActivityType.REGULAR,
                    duration = DEFAULT_REGULAR_MINUTES,
                    targetAmount = sisRates.regularHourly
                ),
                Activity(
                    userId = userId,
                    title = "Bonus SI",
                    description = "Special achievement with enhanced rewards",
                    type = ActivityType.BONUS,
                    targetAmount = sisRates.bonusFixed
                ),
                Activity(
                    userId = userId,
                    title = "Jackpot SI",
                    description = "Major milestone with significant rewards",
                    type = ActivityType.JACKPOT,
                    targetAmount = sisRates.jackpotFixed
                )
            )
            val ids = mutableListOf<String>()
            // The saves run in sequence. When one fails, the activities already created stay
            // stored and their ids are not returned.
            for (activity in activities) {
                val result = repository.createActivity(activity)
                // return@withContext leaves the whole block at once. The fallback exception covers
                // a result that carries neither an id nor an exception.
                val id = result.getOrNull() ?: return@withContext Result.failure(
                    result.exceptionOrNull() ?: Exception("Failed to create ${activity.title}")
                )
                ids.add(id)
            }
            // This line is reached only when all three saves produced an id.
            Result.success(ids)
        }
}
