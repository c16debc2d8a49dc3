/*
 * Checks that the activity and user use cases keep their in-memory caches in step with what they
 * write. The same ActivityCache and DashboardCache instances are handed to every use case, so a
 * write by one is visible in the reads of another and can be checked on the cache directly. The
 * activity list cache is patched in place. The dashboard cache is invalidated only by writes that
 * change earnings, and the next dashboard load refills it. The user cache entry is dropped on
 * update rather than patched.
 */
package com.galtenor.domain

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.data.cache.ActivityCache
import com.galtenor.data.cache.DashboardCache
import com.galtenor.data.cache.UserCache
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.domain.usecase.CompleteActivityUseCase
import com.galtenor.domain.usecase.CreateActivityUseCase
import com.galtenor.domain.usecase.DeleteActivityUseCase
import com.galtenor.domain.usecase.GetActivitiesUseCase
import com.galtenor.domain.usecase.GetDashboardDataUseCase
import com.galtenor.domain.usecase.GetUserUseCase
import com.galtenor.domain.usecase.UpdateUserUseCase
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The use cases keep ActivityCache, DashboardCache and UserCache in step with what they write. */
@RunWith(AndroidJUnit4::class)
class CacheInvalidationTest {
    /**
     * Real repositories: every assertion about the caches is backed by data actually written to
     * Firestore.
     */
    private val repository = ActivityRepository()
    private val userRepository = UserRepository.create(ApplicationProvider.getApplicationContext<Context>())
    private val activityCache = ActivityCache()
    private val dashboardCache = DashboardCache()

    @Test
    fun createCompleteAndDeleteUpdateTheCaches() = runBlocking {
        val auth = FirebaseAuth.getInstance()
        // The user id comes from a freshly created, signed-in account.
        auth.signOut()
        val userId = auth.createUserWithEmailAndPassword("cache-${UUID.randomUUID()}@example.com", "Secret#123")
            .await().user!!.uid
        val getActivities = GetActivitiesUseCase(repository, activityCache)
        val getDashboard = GetDashboardDataUseCase(repository, userRepository, dashboardCache)
        val create = CreateActivityUseCase(repository, activityCache, dashboardCache)
        val complete = CompleteActivityUseCase(repository, activityCache, dashboardCache)
        val delete = DeleteActivityUseCase(repository, activityCache, dashboardCache)
        // These first reads fill both caches: an empty list is cached, and a loaded dashboard
        // starts out not invalidated.
        assertEquals(emptyList<Activity>(), getActivities(userId).getOrThrow())
        getDashboard(userId).getOrThrow()

        // A pending activity joins the cached list; the dashboard is untouched.
        val id = create(Activity(userId = userId, title = "Bonus", type = ActivityType.BONUS, targetAmount = 40.0)).getOrThrow()
        assertEquals(listOf(id), getActivities(userId).getOrThrow().map { it.id })
        // A pending activity has no earnings, so the cached dashboard stays valid.
        assertFalse(dashboardCache.isInvalidated(userId))

        // Completing marks the cached activity and invalidates the dashboard, which then reloads.
        assertEquals(40.0, complete(id, userId).getOrThrow(), 1e-9)
        // The cached copy itself is marked completed, not just the stored document.
        assertEquals(ActivityStatus.COMPLETED, activityCache.getActivity(id, userId)!!.status)
        assertTrue(dashboardCache.isInvalidated(userId))
        // Once invalidated, the cache returns no dashboard data, which forces the next call to
        // reload.
        assertNull(dashboardCache.getDashboardData(userId))
        // The reload includes the bonus's flat 40.0.
        assertEquals(40.0, getDashboard(userId).getOrThrow().weeklyStats.totalEarnings, 1e-9)

        // A failed delete (another user's id) leaves both caches; a real one updates them.
        assertTrue(delete(id, "someone-else").isFailure)
        // The rejected delete left the cached activity in place.
        assertEquals(1, activityCache.getActivities(userId)!!.size)
        // The reload on the line above made the dashboard valid again, and the failed delete did
        // not invalidate it.
        assertFalse(dashboardCache.isInvalidated(userId))
        delete(id, userId).getOrThrow()
        assertEquals(emptyList<Activity>(), activityCache.getActivities(userId))
        assertTrue(dashboardCache.isInvalidated(userId))
        // The repository agrees with the cache that nothing is left.
        assertEquals(emptyList<Activity>(), repository.getActivities(userId).getOrThrow())

        assertEquals(0.0, getDashboard(userId).getOrThrow().weeklyStats.totalEarnings, 1e-9) // its completion went too

        // An activity created already completed invalidates the dashboard at once.
        create(Activity(userId = userId, type = ActivityType.REALITY_INCOME, targetAmount = 9.0, status = ActivityStatus.COMPLETED)).getOrThrow()
        // A completed creation changes earnings, so the dashboard is invalidated before any
        // completeActivity call.
        assertTrue(dashboardCache.isInvalidated(userId))
        // The reality-income activity was created completed and counts its targetAmount of 9.0.
        assertEquals(9.0, getDashboard(userId).getOrThrow().weeklyStats.totalEarnings, 1e-9)
    }

    @Test
    fun updatingTheUserDropsTheCachedUser() = runBlocking {
        // A fresh cache per test, shared only by the two user use cases below.
        val userCache = UserCache()
        val getUser = GetUserUseCase(userRepository, userCache)
        val updateUser = UpdateUserUseCase(userRepository, userCache)
        val userId = "cache-${UUID.randomUUID()}"
        assertNull(getUser(userId).getOrThrow()) // no document yet: success with no user
        userRepository.createUser(User(id = userId, name = "Old", email = "old@example.com")).getOrThrow()
        // This load caches the user named "Old".
        assertEquals("Old", getUser(userId).getOrThrow()!!.name)

        updateUser(userId, mapOf("name" to "New")).getOrThrow()
        // The update removes the cached entry, so the next read must go to the repository.
        assertNull(userCache.getUser(userId))
        assertEquals("New", getUser(userId).getOrThrow()!!.name)
    }
}
