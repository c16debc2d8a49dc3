/*
 * Builds the dashboard payload for one user. It returns a cached copy unless a refresh is forced;
 * otherwise it loads the user profile, all completions and weekly completions concurrently on the
 * IO dispatcher. Weekly completions are bucketed into per-day summaries for the last seven local
 * days, which feed the chart, activity counts and streak. All completions are summed into total
 * income, and the user's target income is annualized to derive a remaining target balance. The
 * finished result is cached under the user id and wrapped in a Result, and any exception becomes a
 * failure result.
 */
package com.galtenor.domain.usecase

import android.util.Log
import com.google.firebase.Timestamp
import com.galtenor.data.cache.DashboardCache
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.ui.main.dashboard.DailySummary
import com.galtenor.ui.main.dashboard.UserInfo
import com.galtenor.ui.main.dashboard.WeeklyStats
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * GetDashboardDataUseCase - Processes dashboard data from user activities
 */
class GetDashboardDataUseCase @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val userRepository: UserRepository,
    private val dashboardCache: DashboardCache
) {
    /**
     * Only a failed all-completions load short-circuits to failure; a failed user or weekly load
     * falls back to null or an empty list. A cache hit returns before any repository call, and
     * forceRefresh is also passed down to both completion queries.
     */
    suspend operator fun invoke(userId: String, forceRefresh: Boolean = false): Result<DashboardData> {
        return withContext(Dispatchers.Default) {
            try {
                Log.d("GetDashboardDataUseCase", "Getting dashboard data: userId=$userId, forceRefresh=$forceRefresh")
                
                // Check cache first if not forcing refresh
                if (!forceRefresh) {
                    val cachedData = dashboardCache.getDashboardData(userId)
                    if (cachedData != null) {
                        Log.d("GetDashboardDataUseCase", "Returning cached dashboard data")
                        return@withContext Result.success(cachedData)
                    }
                    Log.d("GetDashboardDataUseCase", "No cached data found, fetching from network")
                } else {
                    Log.d("GetDashboardDataUseCase", "Force refresh requested, skipping cache")
                }
                
                // Fetch data in parallel
                val userDeferred = async(Dispatchers.IO) { userRepository.getUser(userId) }
                // All three loads start before the first await, so they run concurrently; awaiting
                // them in order below does not serialize them.
                val allCompletionsDeferred = async(Dispatchers.IO) { activityRepository.getAllCompletions(userId, forceRefresh) }
                val weeklyCompletionsDeferred = async(Dispatchers.IO) { activityRepository.getWeeklyCompletions(userId, forceRefresh) }
                
                // Wait for all data
                val userResult = userDeferred.await()
                val allCompletionsResult = allCompletionsDeferred.await()
                val weeklyCompletionsResult = weeklyCompletionsDeferred.await()
                
                if (allCompletionsResult.isFailure) {
                    // The generic exception is used only when the failed Result carries no
                    // exception of its own.
                    return@withContext Result.failure(allCompletionsResult.exceptionOrNull() ?: Exception("Failed to load data"))
                }
                
                // Use total completions for stats calculation
                val allCompletions = allCompletionsResult.getOrNull() ?: emptyList()
                // A failed weekly load is treated as no weekly activity, so the chart and streak
                // come out as zeros rather than as an error.
                val weeklyCompletions = weeklyCompletionsResult.getOrNull() ?: emptyList()
                
                Log.d("GetDashboardDataUseCase", "Fetched ${allCompletions.size} total completions, ${weeklyCompletions.size} weekly completions")
                
                // Process weekly data from weekly completions (for chart)
                val weeklyData = processWeeklyData(weeklyCompletions)
                
                // Dynamic Target Balance Calculation
                // Formula: (Target Income converted to Annual) - Total Income
                
                val user = userResult.getOrNull()
                // A missing user or a non-positive target leads to an annual target of 0, which
                // later forces targetBalance to 0.
                val targetIncome = user?.targetIncome ?: 0.0
                val frequency = user?.incomeFrequency ?: "monthly"
                
                val annualTargetIncome = if (targetIncome > 0) {
                    // Matching is case-insensitive: "Weekly" 500 becomes 26000 and "monthly" 2000
                    // becomes 24000. An unrecognized value such as "biweekly" is treated as
                    // monthly.
                    when (frequency.lowercase()) {
                        "weekly" -> targetIncome * 52.0
                        "monthly" -> targetIncome * 12.0
                        "yearly", "annual" -> targetIncome
                        else -> targetIncome * 12.0 // Default to monthly
                    }
                } else {
                    0.0
                }
                
                Log.d("GetDashboardDataUseCase", "Target Income: $targetIncome ($frequency) -> Annual: $annualTargetIncome")
                
                // Calculate Total Income from ALL completions
                val totalIncome = allCompletions.sumOf { (it["earnings"] as? Number)?.toDouble() ?: 0.0 }
                Log.d("GetDashboardDataUseCase", "Total Income from all completions: $totalIncome")

                // Calculate statistics using Total Income and Annual Target
                val stats = calculateTotalStats(weeklyData, weeklyCompletions, totalIncome, annualTargetIncome)
                
                Log.d("GetDashboardDataUseCase", "Processed dashboard data: totalIncome=${stats.totalEarnings}, annualTargetIncome=$annualTargetIncome, targetBalance=${stats.targetBalance}, streakDays=${stats.streakDays}")
                
                // Create user info
                val firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
                // A blank profile name falls back to the signed-in Firebase Auth display name,
                // then to "User". Email follows the same chain but ends in an empty string.
                val userName = user?.name?.takeIf { it.isNotEmpty() }
                    ?: firebaseUser?.displayName
                    ?: "User"
                val userEmail = user?.email?.takeIf { it.isNotEmpty() }
                    ?: firebaseUser?.email
                    ?: ""
                
                val userInfo = UserInfo(
                    name = userName,
                    email = userEmail,
                    portfolioValue = null
                )
                
                // Create dashboard data
                val dashboardData = DashboardData(
                    weeklyData = weeklyData,
                    weeklyStats = stats,
                    userInfo = userInfo
                )
                
                // Cache the result
                dashboardCache.putDashboardData(userId, dashboardData)
                
                // This line is reached only after caching, so failures and early returns never
                // write to the cache.
                Result.success(dashboardData)
            } catch (e: Exception) {
                // Any exception from the cache, the repositories or the processing is returned as
                // a failure instead of being thrown to the caller.
                Result.failure(e)
            }
        }
    }
    
    /**
     * Processes completions into daily summaries for the last 7 days
     */
    private fun processWeeklyData(completions: List<Map<String, Any>>): List<DailySummary> {
        // Keys use yyyy-MM-dd, so their lexical order is chronological order. The summary's own
        // date field holds only the short weekday name.
        val dailyMap = mutableMapOf<String, DailySummary>()
        
        // Get last 7 days
        val calendar = Calendar.getInstance()
        // Both formats use the default locale and time zone, so day boundaries and day names
        // follow the device settings.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dayNameFormat = SimpleDateFormat("EEE", Locale.getDefault())
        
        // Initialize last 7 days with zero values
        for (i in 6 downTo 0) {
            // Cloning keeps the base calendar at now. The value i=6 gives six days ago and i=0
            // gives today, seeding exactly seven days.
            val dayCalendar = calendar.clone() as Calendar
            dayCalendar.add(Calendar.DAY_OF_YEAR, -i)
            val dateStr = dateFormat.format(dayCalendar.time)
            val dayName = dayNameFormat.format(dayCalendar.time)
            
            dailyMap[dateStr] = DailySummary(
                date = dayName,
                totalEarnings = 0.0,
                completedActivities = 0,
                totalDuration = 0L,
                regularActivities = 0,
                bonusActivities = 0,
                jackpotActivities = 0
            )
        }
        
        // Use thread-safe map
        val synchronizedMap = Collections.synchronizedMap(dailyMap)
        
        // Process large datasets in chunks
        if (completions.size > 100) {
            // Chunks are processed one after another on the same thread, so the result matches the
            // plain loop below.
            completions.chunked(50).forEach { chunk ->
                chunk.forEach { completion ->
                    processCompletion(completion, synchronizedMap, dateFormat, dayNameFormat)
                }
            }
        } else {
            completions.forEach { completion ->
                processCompletion(completion, synchronizedMap, dateFormat, dayNameFormat)
            }
        }
        
        // Ordered by the yyyy-MM-dd keys, oldest day first and today last, as calculateStreak reads it.
        return synchronizedMap.toSortedMap().values.toList()
    }
    
    private fun processCompletion(
        completion: Map<String, Any>,
        dailyMap: MutableMap<String, DailySummary>,
        dateFormat: SimpleDateFormat,
        dayNameFormat: SimpleDateFormat
    ) {
        // A completion without a Timestamp completedAt is skipped entirely, so neither its count
        // nor its earnings appear in the daily data.
        val completedAt = completion["completedAt"] as? Timestamp
        if (completedAt != null) {
            val date = completedAt.toDate()
            val dateStr = dateFormat.format(date)
            val dayName = dayNameFormat.format(date)
            
            // A completion dated outside the seeded seven days creates a new entry. The returned
            // list can therefore exceed seven items, with that day placed by sort order.
            val existingSummary = dailyMap[dateStr] ?: DailySummary(
                date = dayName,
                totalEarnings = 0.0,
                completedActivities = 0,
                totalDuration = 0L,
                regularActivities = 0,
                bonusActivities = 0,
                jackpotActivities = 0
            )
            
            val earnings = (completion["earnings"] as? Number)?.toDouble() ?: 0.0
            val duration = (completion["duration"] as? Number)?.toLong() ?: 0L
            // A missing type counts as regular. Any other unrecognized string raises
            // completedActivities but none of the three type counters, so a day's total can exceed
            // regular plus bonus plus jackpot.
            val type = completion["type"] as? String ?: "regular"
            
            // The summary is replaced with a modified copy, never mutated in place.
            dailyMap[dateStr] = existingSummary.copy(
                totalEarnings = existingSummary.totalEarnings + earnings,
                completedActivities = existingSummary.completedActivities + 1,
                totalDuration = existingSummary.totalDuration + duration,
                regularActivities = if (type == "regular") existingSummary.regularActivities + 1 else existingSummary.regularActivities,
                bonusActivities = if (type == "bonus") existingSummary.bonusActivities + 1 else existingSummary.bonusActivities,
                jackpotActivities = if (type == "jackpot") existingSummary.jackpotActivities + 1 else existingSummary.jackpotActivities
            )
        }
    }
    
    private fun calculateTotalStats(
        data: List<DailySummary>,
        weeklyCompletions: List<Map<String, Any>>,
        totalIncome: Double,
        annualTargetIncome: Double
    ): WeeklyStats {
        // These totals cover every summary in the list, including any extra out-of-window days.
        val streakDays = calculateStreak(data)
        val totalActivities = data.sumOf { it.completedActivities }
        val regularActivities = data.sumOf { it.regularActivities }
        val bonusActivities = data.sumOf { it.bonusActivities }
        val jackpotActivities = data.sumOf { it.jackpotActivities }
        
        // Calculate Target Balance: Annual Target - Total Income
        val targetBalance = if (annualTargetIncome > 0) {
            annualTargetIncome - totalIncome
        } else {
            0.0
        }
        
        // bestDay and completionRate are not computed here; they are always "-" and 0.0.
        return WeeklyStats(
            totalEarnings = totalIncome, // Using total income for display
            targetBalance = targetBalance,
            bestDay = "-",
            completionRate = 0.0,
            streakDays = streakDays,
            totalActivities = totalActivities,
            regularCount = regularActivities,
            bonusCount = bonusActivities,
            jackpotCount = jackpotActivities
        )
    }
    
    private fun calculateStreak(data: List<DailySummary>): Int {
        // Count consecutive days with activity starting from today backwards
        var streak = 0
        // Walks backward from the last element, which is today unless later-dated entries exist,
        // and stops at the first day with no activity. Daily counts ending in 0,2,3,1,4 give 4. An
        // empty list gives 0, and the result can never exceed the list length.
        for (i in (data.size - 1) downTo 0) {
            if (data[i].completedActivities > 0) {
                streak++
            } else {
                break
            }
        }
        return streak
    }
}
