/*
 * Holds dashboard figures per user, plus a set of the users invalidated since their last put. Both
 * are guarded by the same instance lock, so a put or an invalidate changes them together.
 */
package com.galtenor.data.cache

import com.galtenor.domain.usecase.DashboardData
import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory cache of each user's dashboard figures, keyed by user id. invalidate drops the
 * figures and marks the user, so the next dashboard load skips its debounce and reads fresh data;
 * putting new figures clears the mark.
 */
@Singleton
class DashboardCache @Inject constructor() {
    private val dataByUser = mutableMapOf<String, DashboardData>()
    /**
     * A user stays in this set from invalidate until the next putDashboardData, even if no figures
     * were ever stored.
     */
    private val invalidatedUsers = mutableSetOf<String>()

    @Synchronized
    fun getDashboardData(userId: String): DashboardData? = dataByUser[userId]

    @Synchronized
    fun putDashboardData(userId: String, data: DashboardData) {
        dataByUser[userId] = data
        invalidatedUsers.remove(userId)
    }

    @Synchronized
    fun invalidate(userId: String) {
        dataByUser.remove(userId)
        // The set is marked even when no figures were cached, so isInvalidated still reports true.
        invalidatedUsers.add(userId)
    }

    @Synchronized
    fun isInvalidated(userId: String): Boolean = userId in invalidatedUsers
}
