/*
 * Keeps per-user activity lists in memory behind the instance lock, since every method is
 * synchronized. Each write replaces the whole list with a new one and never changes a list in
 * place, so a list already handed out stays as it was. Writes for a user with no cached list are
 * dropped.
 */
package com.galtenor.data.cache

import com.galtenor.data.models.Activity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory cache of each user's activity list, keyed by user id. One instance serves the whole
 * app, so the use cases and view models that change activities see the same lists.
 */
@Singleton
class ActivityCache @Inject constructor() {
    private val activitiesByUser = mutableMapOf<String, List<Activity>>()

    /** The cached list, or null when nothing is cached for the user. */
    @Synchronized
    fun getActivities(userId: String): List<Activity>? = activitiesByUser[userId]

    @Synchronized
    fun putActivities(userId: String, activities: List<Activity>) {
        // toList copies, so later changes to the caller's mutable list never reach the cache.
        activitiesByUser[userId] = activities.toList()
    }

    @Synchronized
    fun getActivity(activityId: String, userId: String): Activity? =
        activitiesByUser[userId]?.find { it.id == activityId }

    /**
     * Puts a new activity first (the list is newest first). Without a cached list nothing is
     * stored, so a later load still fetches the full list instead of this one activity.
     */
    @Synchronized
    fun addActivity(userId: String, activity: Activity) {
        val current = activitiesByUser[userId] ?: return
        // Example: with [B, A] cached, adding A2 that has A's id gives [A2, B]; the filter keeps
        // one entry per id.
        activitiesByUser[userId] = listOf(activity) + current.filter { it.id != activity.id }
    }

    @Synchronized
    fun updateActivity(activityId: String, userId: String, activity: Activity) {
        val current = activitiesByUser[userId] ?: return
        // An id that is not in the list leaves every entry as it was.
        activitiesByUser[userId] = current.map { if (it.id == activityId) activity else it }
    }

    @Synchronized
    fun removeActivity(activityId: String, userId: String) {
        val current = activitiesByUser[userId] ?: return
        // Removing an id that is not cached leaves the list unchanged.
        activitiesByUser[userId] = current.filter { it.id != activityId }
    }

    /** Drops the user's list, so the next load reads the repository. */
    @Synchronized
    fun invalidate(userId: String) {
        activitiesByUser.remove(userId)
    }
}
