/*
 * Tests GetDashboardDataUseCase. The test writes a user document and completion documents straight
 * into activity_completions, with chosen dates, earnings and lowercase type names. The use case
 * turns them into a seven-day list with per-type counts, weekly stats, and the user's name and
 * email. The target balance is the target income made annual by frequency, less all earnings. The
 * result is cached in DashboardCache until invalidate is called or forceRefresh is passed.
 */
package com.galtenor.domain

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.data.cache.DashboardCache
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.domain.usecase.GetDashboardDataUseCase
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

/** GetDashboardDataUseCase on the stand-ins: the week's days, total income, target balance, its cache. */
@RunWith(AndroidJUnit4::class)
class DashboardDataTest {
    /**
     * Each test instance gets its own cache, use case and random userId, so completions from other
     * tests never enter the totals.
     */
    private val userRepository = UserRepository.create(ApplicationProvider.getApplicationContext<Context>())
    private val cache = DashboardCache()
    private val useCase = GetDashboardDataUseCase(ActivityRepository(), userRepository, cache)
    private val userId = "dash-${UUID.randomUUID()}"

    /**
     * Writes one completion dated daysAgo calendar days before now. The type string decides which
     * per-type counter it increments.
     */
    private suspend fun completed(daysAgo: Int, earnings: Double, type: String) {
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }.time
        FirebaseFirestore.getInstance().collection("activity_completions").add(
            mapOf("userId" to userId, "earnings" to earnings, "type" to type, "duration" to 30L, "completedAt" to Timestamp(date))
        ).await()
    }

    @Test
    fun weekDaysTotalsAndStreak() = runBlocking {
        userRepository.createUser(User(id = userId, name = "Dee", email = "dee@example.com")).getOrThrow()
        completed(0, 30.0, "regular")
        completed(0, 20.0, "bonus")
        completed(1, 50.0, "jackpot")
        completed(3, 5.0, "regular")
        completed(10, 100.0, "regular") // outside the week, still income

        val data = useCase(userId).getOrThrow()
        // The labels are built with the same pattern and default locale as expected, so the check
        // holds in any locale.
        val dayName = SimpleDateFormat("EEE", Locale.getDefault())
        // 6 downTo 0 lists six days ago first and today last.
        val expectedDays = (6 downTo 0).map { dayName.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -it) }.time) }
        assertEquals(expectedDays, data.weeklyData.map { it.date }) // oldest first, today last
        val today = data.weeklyData.last()
        // Today has two completions, one regular (30) and one bonus (20), so the counts are 2, 1,
        // 1, 0 and the earnings 50.0.
        assertEquals(listOf(2, 1, 1, 0), listOf(today.completedActivities, today.regularActivities, today.bonusActivities, today.jackpotActivities))
        assertEquals(50.0, today.totalEarnings, 1e-9)
        // Index 0 is six days ago, so index 5 is yesterday with the jackpot.
        assertEquals(1, data.weeklyData[5].jackpotActivities)
        // Indices 0 to 2 are six to four days ago, which hold nothing. The completion three days
        // ago sits at index 3.
        assertEquals(listOf(0, 0, 0), data.weeklyData.take(3).map { it.completedActivities })

        with(data.weeklyStats) {
            // 30 + 20 + 50 + 5 + 100 = 205: the total includes the completion ten days ago.
            assertEquals(205.0, totalEarnings, 1e-9)
            assertEquals(0.0, targetBalance, 1e-9) // no target set
            // Today and yesterday count, and the empty day two days back ends the streak.
            assertEquals(2, streakDays)
            // The counts cover only the week, so the ten-day completion is left out: regular today
            // and three days ago, one bonus, one jackpot.
            assertEquals(listOf(4, 2, 1, 1), listOf(totalActivities, regularCount, bonusCount, jackpotCount))
        }
        assertEquals("Dee", data.userInfo.name)
        assertEquals("dee@example.com", data.userInfo.email)
    }

    @Test
    fun targetBalanceByFrequencyAndCache() = runBlocking {
        userRepository.createUser(User(id = userId, name = "Eve", email = "eve@example.com")).getOrThrow()
        // Every frequency case below subtracts these 1000.0 of earnings.
        completed(2, 1000.0, "bonus")
        // The annual target is 2000 x 12 = 24000 for monthly and 500 x 52 = 26000 for weekly.
        // Yearly is taken as is, and an unknown frequency is treated as monthly.
        listOf(
            Triple("monthly", 2000.0, 24_000.0), Triple("weekly", 500.0, 26_000.0),
            Triple("yearly", 30_000.0, 30_000.0), Triple("other", 2000.0, 24_000.0)
        ).forEach { (frequency, target, annual) ->
            userRepository.updateUser(userId, mapOf("targetIncome" to target, "incomeFrequency" to frequency)).getOrThrow()
            // forceRefresh bypasses the cache, so each frequency change is seen immediately.
            val stats = useCase(userId, forceRefresh = true).getOrThrow().weeklyStats
            // The frequency serves as the assertion message, so a failure names its case.
            assertEquals(frequency, annual - 1000.0, stats.targetBalance, 1e-9)
        }

        // Cached until invalidated; after invalidation the next load reads the new completion.
        completed(0, 500.0, "regular")
        // The data cached by the last forced call still shows 1000.0 and misses the new 500.0.
        assertEquals(1000.0, useCase(userId).getOrThrow().weeklyStats.totalEarnings, 1e-9)
        cache.invalidate(userId)
        assertEquals(1500.0, useCase(userId).getOrThrow().weeklyStats.totalEarnings, 1e-9)
        // Reloading after invalidation clears the flag.
        assertFalse(cache.isInvalidated(userId))
    }
}
