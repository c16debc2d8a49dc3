/*
 * Tests ActivityRepository against Firestore, with every document tagged by a user id that is
 * random per test instance. Most checks go through createAndComplete: an activity is created for
 * that user, then completed, and the earnings completeActivity returns are compared per type.
 * Afterwards the test reads back the completion records and the stored activities and checks that
 * invalid activities are refused. The streak test skips the repository for writing and adds
 * backdated completion documents itself, so getActivityStats sees chosen dates.
 */
package com.galtenor.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.Milestone
import com.galtenor.data.repository.ActivityRepository
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** ActivityRepository on the Firestore stand-in: earnings, completions, the streak, the list order. */
@RunWith(AndroidJUnit4::class)
class ActivityRepositoryTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own repository and
     * its own userId.
     */
    private val repository = ActivityRepository()
    /**
     * The collections are shared by every test in the run, so counts such as 7 activities or a
     * total of 525 only hold because this id is fresh.
     */
    private val userId = "repo-${UUID.randomUUID()}"

    /**
     * Replaces whatever userId the activity carries with the test's own, so callers can pass bare
     * activities. getOrThrow turns a failed create or complete into a test failure, and the result
     * is the earnings completeActivity reports.
     */
    private suspend fun createAndComplete(
        activity: Activity,
        duration: Long? = null,
        milestones: List<Milestone> = emptyList()
    ): Double {
        val id = repository.createActivity(activity.copy(userId = userId)).getOrThrow()
        return repository.completeActivity(id, userId, duration, milestones).getOrThrow()
    }

    @Test
    fun earningsFollowTheActivityType() = runBlocking {
        // Regular earnings are hours times targetAmount, and a duration passed to completeActivity
        // overrides the stored 60 minutes.
        val regular = Activity(title = "Work", type = ActivityType.REGULAR, duration = 60, targetAmount = 20.0)
        assertEquals(30.0, createAndComplete(regular, duration = 90), 1e-9) // 1.5 h x 20
        assertEquals(20.0, createAndComplete(regular), 1e-9) // the stored 60 minutes
        // A bonus pays its targetAmount flat, whatever its duration.
        assertEquals(75.0, createAndComplete(Activity(type = ActivityType.BONUS, targetAmount = 75.0)), 1e-9)
        val jackpot = Activity(type = ActivityType.JACKPOT, targetAmount = 100.0)
        val done = listOf(Milestone("a", completed = true), Milestone("b", completed = true))
        // With every milestone done, the jackpot pays 100 x 1.5 = 150; with one milestone open it
        // pays only the base 100.
        assertEquals(150.0, createAndComplete(jackpot, milestones = done), 1e-9)
        assertEquals(100.0, createAndComplete(jackpot, milestones = listOf(done[0], Milestone("b"))), 1e-9)
        // A gratitude entry completes but earns nothing.
        assertEquals(0.0, createAndComplete(Activity(type = ActivityType.GRATITUDE, content = "Thanks")), 1e-9)
        // A jackpot created already completed with all its milestones done gets the 1.5x as well.
        repository.createActivity(jackpot.copy(userId = userId, status = ActivityStatus.COMPLETED, milestones = done))

        // Each completion is recorded, and the activity is stored as completed with its earnings.
        val completions = repository.getAllCompletions(userId).getOrThrow()
        // The six completions return 30 + 20 + 75 + 150 + 100 + 0 = 375. The jackpot created
        // already completed adds another completion of 150, so the total is 525.
        assertEquals(525.0, completions.sumOf { (it["earnings"] as Number).toDouble() }, 1e-9)
        val activities = repository.getActivities(userId).getOrThrow()
        // Six activities come from createAndComplete and one is created completed.
        assertEquals(7, activities.size)
        assertTrue(activities.all { it.status == ActivityStatus.COMPLETED })
        // 375 = 525 - 150: the completed-on-creation jackpot has a completion record but no
        // earnedAmount on the activity.
        assertEquals(375.0, activities.sumOf { it.earnedAmount ?: 0.0 }, 1e-9) // none stored on creation

        // A regular activity without duration and a bonus without amount are refused; nothing stored.
        assertTrue(repository.createActivity(Activity(userId = userId, targetAmount = 5.0)).isFailure)
        assertTrue(repository.createActivity(Activity(userId = userId, type = ActivityType.BONUS)).isFailure)
        // The count is unchanged after the two refusals, so a refused create writes nothing.
        assertEquals(7, repository.getActivities(userId).getOrThrow().size)
        // Completing an id that does not exist is a failure, not a zero-earnings success.
        assertTrue(repository.completeActivity("missing-${UUID.randomUUID()}", userId).isFailure)
    }

    @Test
    fun activitiesComeNewestFirst() = runBlocking {
        // The createdAt values sort differently as numbers and as text. Text order, newest first,
        // would give "900", "20", "1000".
        listOf("900", "1000", "20").forEach { createdAt ->
            repository.createActivity(
                Activity(userId = userId, title = createdAt, type = ActivityType.BONUS, targetAmount = 1.0, createdAt = createdAt)
            ).getOrThrow()
        }
        // The expected order 1000, 900, 20 shows createdAt is compared numerically, descending.
        assertEquals(listOf("1000", "900", "20"), repository.getActivities(userId).getOrThrow().map { it.title })
    }

    @Test
    fun streakCountsConsecutiveDaysEndingToday() = runBlocking {
        // Writing straight to activity_completions lets completedAt be set to past days, which the
        // repository API does not allow.
        val completions = FirebaseFirestore.getInstance().collection("activity_completions")
        // Each entry in daysAgo adds one completion worth 10.0, dated that many calendar days
        // before now.
        suspend fun completedDaysAgo(user: String, vararg daysAgo: Int) = daysAgo.forEach { days ->
            val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.time
            completions.add(mapOf("userId" to user, "earnings" to 10.0, "completedAt" to Timestamp(date))).await()
        }
        // Two completions today count as one day. Today plus yesterday gives 2, and the missing
        // day two days back ends the run before the one three days ago.
        completedDaysAgo(userId, 0, 0, 1, 3)
        val stats = repository.getActivityStats(userId).getOrThrow()
        assertEquals(2, stats.streakDays) // today and yesterday; the gap ends it
        // All four completions count toward the total and count, whatever their dates: 4 x 10.0 =
        // 40.0.
        assertEquals(40.0, stats.totalEarnings, 1e-9)
        assertEquals(4, stats.completedCount)

        // A separate user keeps these completions out of the first user's stats.
        val lapsed = "repo-${UUID.randomUUID()}"
        completedDaysAgo(lapsed, 1, 2)
        assertEquals(0, repository.getActivityStats(lapsed).getOrThrow().streakDays) // nothing today
    }
}
