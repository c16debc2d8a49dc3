/*
 * Keeps a user's activities in one Firestore collection and an append-only log of completion
 * records in a second, linked by the activityId and userId fields. Creating an already-completed
 * activity or completing one computes earnings by activity type, writes the activity, and then
 * appends a completion record. The dashboard reads (weekly, all-time, stats, streak) sum and count
 * those completion records rather than the activities. A failed completion-record write is only
 * logged, so an activity can end up completed with no record. Deletion removes an activity's
 * completion records before the activity itself.
 */
package com.galtenor.data.repository

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStats
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.Milestone
import kotlinx.coroutines.tasks.await
import java.util.Calendar

/**
 * Repository for handling activity-related data operations
 */
class ActivityRepository {
    /**
     * Shared Firestore handle; deleteActivity also creates its write batches from it.
     */
    private val db = FirebaseFirestore.getInstance()
    private val activitiesCollection = db.collection("activities")
    /**
     * Completion records point back to activities only through their activityId field, which is
     * what deleteActivity queries on.
     */
    private val completionsCollection = db.collection("activity_completions")
    /**
     * Turns dates into local-time day keys such as "2024-03-05". getActivityStreak relies on two
     * completions on the same local day giving the same key.
     */
    private val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())

    // Get all activities for a user
    suspend fun getActivities(userId: String): Result<List<Activity>> {
        // Filters only on userId and asks Firestore for no ordering, so the newest-first order
        // comes from ActivityComparator on the client.
        return try {
            val snapshot = activitiesCollection
                .whereEqualTo("userId", userId)
                .get()
                .await()

            // A document for which fromDocument returns null is dropped from the list instead of
            // failing the whole call.
            val activities = snapshot.documents
                .mapNotNull { Activity.fromDocument(it) }
                .sortedWith(ActivityComparator())

            Result.success(activities)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Get a single activity by ID
    suspend fun getActivity(activityId: String): Result<Activity?> {
        return try {
            val doc = activitiesCollection.document(activityId).get().await()
            // A missing document yields success(null), not a failure; completeActivity turns that
            // null into "Activity not found".
            val activity = if (doc.exists()) Activity.fromDocument(doc) else null
            Result.success(activity)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Create a new activity
    suspend fun createActivity(activity: Activity): Result<String> {
        // The require checks in validateActivityData throw IllegalArgumentException, which the
        // catch below turns into a failure before anything is written.
        return try {
            // Validate activity fields based on type
            validateActivityData(activity)
            
            // Build the Firestore data for the activity
            val activityData = toFirestoreData(activity)
            
            // add() lets Firestore generate the document ID, which is returned to the caller and
            // used as the completion record's activityId.
            val docRef = activitiesCollection.add(activityData).await()
            val activityId = docRef.id

            // If activity is immediately completed, record the completion
            if (activity.status == ActivityStatus.COMPLETED) {
                // No duration is passed here, so REGULAR falls back to the stored duration; JACKPOT
                // gets the milestone bonus from its own milestones.
                val earnings = calculateEarnings(activity, null, activity.milestones)
                // The record gets duration 0 even when earnings were worked out from the stored
                // duration. A failed record write is swallowed inside recordCompletion, so
                // creation still reports success.
                recordCompletion(activity.userId, activityId, earnings, activity.type, 0)
            }

            Result.success(activityId)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    // Validate activity data based on activity type
    private fun validateActivityData(activity: Activity) {
        when (activity.type) {
            ActivityType.REGULAR -> {
                // Only duration is checked for REGULAR. A REGULAR activity with no targetAmount
                // passes but earns 0, because calculateEarnings uses targetAmount as the hourly
                // rate.
                require(activity.duration != null && activity.duration > 0) {
                    "Regular activities require a valid duration"
                }
            }
            ActivityType.BONUS -> {
                // For BONUS, targetAmount is the flat amount that calculateEarnings pays out.
                require(activity.targetAmount != null && activity.targetAmount > 0) {
                    "${activity.type} activities require a valid target amount"
                }
            }
            ActivityType.JACKPOT -> {
                // For JACKPOT, targetAmount is the base that the milestone multiplier is applied
                // to.
                require(activity.targetAmount != null && activity.targetAmount > 0) {
                    "${activity.type} activities require a valid target amount"
                }
            }
            ActivityType.REALITY_INCOME -> {
                // For REALITY_INCOME, targetAmount is paid out as a flat amount, the same way as
                // BONUS.
                require(activity.targetAmount != null && activity.targetAmount > 0) {
                    "Reality Income requires a valid value"
                }
            }
            ActivityType.GRATITUDE, ActivityType.INVESTMENT_AFFIRMATION -> {
                // These types don't require specific validation
            }
        }
    }
    
    // Build the Firestore data map for an activity
    private fun toFirestoreData(activity: Activity): Map<String, Any> {
        // Type and status are stored as lowercase enum names, e.g. IN_PROGRESS becomes
        // "in_progress", which is what getActivityStats compares against. A non-empty createdAt is
        // kept; otherwise it becomes the current epoch milliseconds as text, the form
        // ActivityComparator parses.
        val data = mutableMapOf<String, Any>(
            "userId" to activity.userId,
            "title" to activity.title,
            "description" to activity.description,
            "type" to activity.type.name.lowercase(),
            "status" to activity.status.name.lowercase(),
            "createdAt" to (activity.createdAt.takeIf { it.isNotEmpty() } ?: System.currentTimeMillis().toString()),
            "updatedAt" to System.currentTimeMillis().toString()
        )
        
        // Add optional fields only if they're not null
        activity.duration?.let { data["duration"] = it }
        // Null optional fields are left out of the map entirely, so no null-valued fields are
        // written on creation.
        activity.targetAmount?.let { data["targetAmount"] = it }
        activity.category?.let { data["category"] = it }
        activity.scheduledFor?.let { data["scheduledFor"] = it }
        activity.entryDate?.let { data["entryDate"] = it }
        activity.content?.let { data["content"] = it }
        
        // Store milestones as plain maps
        if (activity.milestones.isNotEmpty()) {
            // Milestones are flattened to plain maps, and a null completedAt is stored as an empty
            // string.
            data["milestones"] = activity.milestones.map { milestone ->
                mapOf(
                    "title" to milestone.title,
                    "completed" to milestone.completed,
                    "completedAt" to (milestone.completedAt ?: "")
                )
            }
        }
        
        return data
    }

    // Start an activity
    suspend fun startActivity(activityId: String): Result<Unit> {
        return try {
            // updateActivity overwrites updatedAt again, so the value set here only ever lasts
            // until that call.
            val updates = mapOf(
                "status" to ActivityStatus.IN_PROGRESS.name.lowercase(),
                "startedAt" to System.currentTimeMillis().toString(),
                "updatedAt" to System.currentTimeMillis().toString()
            )
            // updateActivity already returns its own failures as a Result, so this catch only
            // covers building the map.
            updateActivity(activityId, updates)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Update activity fields
    suspend fun updateActivity(activityId: String, updates: Map<String, Any?>): Result<Unit> {
        return try {
            // The caller's map is copied, so it is not mutated. Any updatedAt the caller supplies
            // is replaced with the current time.
            val updateData = updates.toMutableMap()
            updateData["updatedAt"] = System.currentTimeMillis().toString()
            
            // Firestore's update() fails when the document does not exist, so updating a missing
            // ID comes back as a failure. Null values in the map are written as null fields.
            activitiesCollection.document(activityId).update(updateData).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Delete an activity
    suspend fun deleteActivity(activityId: String, userId: String? = null): Result<Unit> {
        return try {
            android.util.Log.d("ActivityRepository", "Attempting to delete activity: $activityId for user: $userId")
            
            // First check if the user is authenticated by getting auth UID
            val authUserId = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser?.uid
            
            // A signed-out caller fails here before any query or delete is issued.
            if (authUserId == null) {
                android.util.Log.e("ActivityRepository", "User is not authenticated")
                return Result.failure(Exception("User is not authenticated"))
            }
            
            // Optional: Verify the userId matches if provided
            if (userId != null && userId != authUserId) {
                android.util.Log.e("ActivityRepository", "User ID mismatch: provided=$userId, authenticated=$authUserId")
                return Result.failure(Exception("User ID mismatch"))
            }
            
            // Delete associated completion records first (cleanup)
            android.util.Log.d("ActivityRepository", "Deleting related completion records for activity: $activityId")
            // Cleanup has its own try, so any error while querying or deleting completion records
            // is logged and the activity delete still goes ahead.
            try {
                val completionsSnapshot = completionsCollection
                    .whereEqualTo("activityId", activityId)
                    .get()
                    .await()
                
                android.util.Log.d("ActivityRepository", "Found ${completionsSnapshot.documents.size} completion records to delete")
                
                val completionDocs = completionsSnapshot.documents
                // Firestore has a limit of 500 operations per batch
                val batchSize = 500
                if (completionDocs.isEmpty()) {
                    android.util.Log.d("ActivityRepository", "No completion records found for activity: $activityId")
                } else if (completionDocs.size <= batchSize) {
                    val batch = db.batch()
                    completionDocs.forEach { doc ->
                        batch.delete(completionsCollection.document(doc.id))
                    }
                    batch.commit().await()
                    
                    android.util.Log.d("ActivityRepository", "✅ Successfully deleted ${completionDocs.size} completion records using batch")
                } else {
                    // Larger sets are committed one chunk after another, e.g. 1,200 records go as
                    // batches of 500, 500 and 200. Chunks committed before a failing one stay
                    // deleted.
                    completionDocs.chunked(batchSize).forEach { chunk ->
                        val batch = db.batch()
                        chunk.forEach { doc ->
                            batch.delete(completionsCollection.document(doc.id))
                        }
                        batch.commit().await()
                    }
                    
                    android.util.Log.d("ActivityRepository", "✅ Successfully deleted ${completionDocs.size} completion records using multiple batches")
                }
            } catch (e: Exception) {
                // Don't fail the activity deletion if completion cleanup fails
                android.util.Log.w("ActivityRepository", "Warning: Failed to delete some completion records, continuing with activity deletion", e)
            }
            
            // Delete the activity
            android.util.Log.d("ActivityRepository", "Deleting activity: $activityId")
            // This runs after the cleanup attempt whether or not the cleanup succeeded.
            activitiesCollection.document(activityId).delete().await()
            
            android.util.Log.d("ActivityRepository", "✅ Successfully deleted activity: $activityId")
            // These lines only write log messages; no cache is cleared here.
            try {
                android.util.Log.d("ActivityRepository", "⚠️ Note: Firestore local cache may still contain deleted data")
                android.util.Log.d("ActivityRepository", "⚠️ Subsequent queries with forceFromServer=true will bypass cache")
            } catch (e: Exception) {
                android.util.Log.w("ActivityRepository", "Note about cache clearing", e)
            }
            
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("ActivityRepository", "Error deleting activity: $activityId", e)
            // Messages containing PERMISSION_DENIED or NOT_FOUND are replaced with user-facing
            // text. The new Exception does not carry the original as its cause.
            val errorMessage = when {
                e.message?.contains("PERMISSION_DENIED") == true -> 
                    "Permission denied. You don't have permission to delete this activity."
                e.message?.contains("NOT_FOUND") == true -> 
                    "Activity not found. It may have already been deleted."
                else -> e.message ?: "Failed to delete activity"
            }
            Result.failure(Exception(errorMessage))
        }
    }

    // Complete an activity
    suspend fun completeActivity(
        activityId: String,
        userId: String,
        duration: Long? = null,
        milestones: List<Milestone> = emptyList()
    ): Result<Double> {
        return try {
            // Get the activity
            val activityResult = getActivity(activityId)
            // Passes through getActivity's own failure, such as a network error, unchanged.
            if (activityResult.isFailure) {
                return Result.failure(activityResult.exceptionOrNull() ?: Exception("Activity not found"))
            }
            
            val activity = activityResult.getOrNull() ?: return Result.failure(Exception("Activity not found"))

            // Calculate earnings
            val earnings = calculateEarnings(activity, duration, milestones)

            // Update activity
            val updates = mutableMapOf<String, Any>(
                "status" to ActivityStatus.COMPLETED.name.lowercase(),
                "completedAt" to System.currentTimeMillis().toString(),
                "updatedAt" to System.currentTimeMillis().toString(),
                "earnedAmount" to earnings
            )
            
            // The stored duration is overwritten only when a new one is given.
            duration?.let { updates["duration"] = it }
            // An empty list leaves the stored milestones untouched instead of clearing them.
            if (milestones.isNotEmpty()) {
                updates["milestones"] = milestones.map {milestone ->
                    mapOf(
                        "title" to milestone.title,
                        "completed" to milestone.completed,
                        "completedAt" to (milestone.completedAt ?: "")
                    )
                }
            }

            // A failed write throws here, so no completion is recorded for it.
            updateActivity(activityId, updates).getOrThrow()

            // Record completion
            recordCompletion(userId, activityId, earnings, activity.type, duration ?: 0)

            // Returns the computed earnings even if the completion record failed to write, since
            // recordCompletion never throws. The record is filed under the userId passed in, not
            // activity.userId.
            Result.success(earnings)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Calculate earnings for an activity
    private fun calculateEarnings(
        activity: Activity,
        duration: Long?,
        milestones: List<Milestone>
    ): Double {
        // Worked example for REGULAR: duration 90 minutes at targetAmount 20.0 gives 90 / 60.0 =
        // 1.5 hours, and 1.5 × 20.0 = 30.0.
        return when (activity.type) {
            ActivityType.REGULAR -> {
                // A duration passed in wins over the stored one; if both are null, earnings are 0.
                val actualDuration = duration ?: activity.duration ?: 0L
                // Dividing by 60.0 rather than 60 keeps fractional hours; with Long division 90
                // minutes would become 1.
                val hours = actualDuration / 60.0
                val rate = activity.targetAmount ?: 0.0
                hours * rate
            }
            ActivityType.BONUS -> {
                activity.targetAmount ?: 0.0
            }
            ActivityType.JACKPOT -> {
                val base = activity.targetAmount ?: 0.0
                // The bonus needs at least one milestone with every one completed. Base 100.0 with
                // three completed milestones gives 150.0; one open milestone or an empty list
                // gives 100.0.
                val multiplier = if (milestones.isNotEmpty() && milestones.all { it.completed }) 1.5 else 1.0
                base * multiplier
            }
            ActivityType.REALITY_INCOME -> {
                activity.targetAmount ?: 0.0
            }
            ActivityType.GRATITUDE, ActivityType.INVESTMENT_AFFIRMATION -> {
                0.0 // These don't earn money
            }
        }
    }

    // Record activity completion
    private suspend fun recordCompletion(
        userId: String,
        activityId: String,
        earnings: Double,
        type: ActivityType,
        duration: Long
    ) {
        // Failures here are never propagated, so callers cannot tell whether the record exists.
        try {
            android.util.Log.d("ActivityRepository", "Recording completion: activityId=$activityId, userId=$userId, earnings=$earnings, type=$type, duration=$duration")
            
            // completedAt is a Firestore Timestamp, not text, because the weekly and streak range
            // queries and the completion comparators all read it as a Timestamp.
            val completionData = hashMapOf<String, Any>(
                "activityId" to activityId,
                "userId" to userId,
                "duration" to duration,
                "earnings" to earnings,
                "type" to type.name.lowercase(),
                "completedAt" to Timestamp.now(),
                "createdAt" to Timestamp.now()
            )

            // Each call adds a new auto-ID document, so completing the same activity twice creates
            // two records.
            val docRef = completionsCollection.add(completionData).await()
            android.util.Log.d("ActivityRepository", "✅ Successfully recorded completion with ID: ${docRef.id} in activity_completions collection")
        } catch (e: Exception) {
            android.util.Log.e("ActivityRepository", "❌ ERROR: Failed to record completion in activity_completions collection", e)
            android.util.Log.e("ActivityRepository", "Error details: activityId=$activityId, userId=$userId, earnings=$earnings, type=$type")
            android.util.Log.e("ActivityRepository", "This means the activity will be marked as completed, but dashboard stats may not include it")
            // Don't throw here; just log the error
            e.printStackTrace()
        }
    }

    // Get weekly completions for dashboard chart
    suspend fun getWeeklyCompletions(userId: String, forceFromServer: Boolean = false): Result<List<Map<String, Any>>> {
        return try {
            // Get the last 7 days
            val calendar = Calendar.getInstance()
            // Both bounds are cloned from the same instant, so they refer to the same "today".
            val endDate = calendar.clone() as Calendar
            // Set end date to end of day to ensure we catch all completions from "today"
            endDate.set(Calendar.HOUR_OF_DAY, 23)
            endDate.set(Calendar.MINUTE, 59)
            endDate.set(Calendar.SECOND, 59)
            endDate.set(Calendar.MILLISECOND, 999)
            
            val startDate = calendar.clone() as Calendar
            // Six days back, not seven, because today is the seventh day.
            startDate.add(Calendar.DAY_OF_YEAR, -6)
            startDate.set(Calendar.HOUR_OF_DAY, 0)
            startDate.set(Calendar.MINUTE, 0)
            startDate.set(Calendar.SECOND, 0)
            startDate.set(Calendar.MILLISECOND, 0)
            
            android.util.Log.d("ActivityRepository", "Fetching weekly completions: userId=$userId, start=${startDate.time}, end=${endDate.time}, forceFromServer=$forceFromServer")
            
            // Configure source based on forceFromServer parameter
            val query = completionsCollection
                .whereEqualTo("userId", userId)
                .whereGreaterThanOrEqualTo("completedAt", Timestamp(startDate.time))
                .whereLessThanOrEqualTo("completedAt", Timestamp(endDate.time))
            
            // A server-only read bypasses the local cache but fails when the server is
            // unreachable. In that case the fallback DEFAULT read may return cached data,
            // including records already deleted on the server.
            val snapshot = if (forceFromServer) {
                try {
                    android.util.Log.d("ActivityRepository", "⚠️ Attempting SERVER READ - bypassing Firestore cache")
                    val serverSnapshot = query.get(Source.SERVER).await()
                    android.util.Log.d("ActivityRepository", "✅ Successfully read from SERVER: ${serverSnapshot.documents.size} completions")
                    serverSnapshot
                } catch (serverException: Exception) {
                    android.util.Log.w("ActivityRepository", "⚠️ Server read failed (${serverException.message}), falling back to cache", serverException)
                    android.util.Log.d("ActivityRepository", "Using DEFAULT source (cache first, then server)")
                    query.get(Source.DEFAULT).await()
                }
            } else {
                android.util.Log.d("ActivityRepository", "Using DEFAULT source (cache first, then server)")
                query.get(Source.DEFAULT).await()
            }
            
            android.util.Log.d("ActivityRepository", "Found ${snapshot.documents.size} completions for weekly data")
            
            // Process the snapshot documents and return as Map list for compatibility
            val completions = snapshot.documents
                .map { it.data ?: emptyMap() }
                .sortedWith(WeeklyCompletionsComparator())
            
            android.util.Log.d("ActivityRepository", "Processed ${completions.size} completions for dashboard")
            Result.success(completions)
        } catch (e: Exception) {
            android.util.Log.e("ActivityRepository", "Error fetching weekly completions", e)
            Result.failure(e)
        }
    }
    
    // Get ALL completions for total earnings calculation
    suspend fun getAllCompletions(userId: String, forceFromServer: Boolean = false): Result<List<Map<String, Any>>> {
        return try {
            android.util.Log.d("ActivityRepository", "Fetching ALL completions: userId=$userId, forceFromServer=$forceFromServer")
            
            // Query without date range to get all completions
            val query = completionsCollection
                .whereEqualTo("userId", userId)
            
            // Same server-first-then-default fallback as getWeeklyCompletions, but with no date
            // bounds, so every record the user has is loaded.
            val snapshot = if (forceFromServer) {
                try {
                    android.util.Log.d("ActivityRepository", "⚠️ Attempting SERVER READ - bypassing Firestore cache")
                    val serverSnapshot = query.get(Source.SERVER).await()
                    android.util.Log.d("ActivityRepository", "✅ Successfully read from SERVER: ${serverSnapshot.documents.size} completions")
                    serverSnapshot
                } catch (serverException: Exception) {
                    android.util.Log.w("ActivityRepository", "⚠️ Server read failed (${serverException.message}), falling back to cache", serverException)
                    query.get(Source.DEFAULT).await()
                }
            } else {
                android.util.Log.d("ActivityRepository", "Using DEFAULT source (cache first, then server)")
                query.get(Source.DEFAULT).await()
            }
            
            android.util.Log.d("ActivityRepository", "Found ${snapshot.documents.size} total completions")
            
            // Process the snapshot documents
            val completions = snapshot.documents
                .map { it.data ?: emptyMap() }
                .sortedWith(AllCompletionsComparator())
            
            android.util.Log.d("ActivityRepository", "Processed ${completions.size} total completions")
            Result.success(completions)
        } catch (e: Exception) {
            android.util.Log.e("ActivityRepository", "Error fetching all completions", e)
            Result.failure(e)
        }
    }

    // Get activity stats
    suspend fun getActivityStats(userId: String): Result<ActivityStats> {
        // This read uses the default source, so it may be served from the local cache.
        return try {
            // Get completions for earnings
            val completionsSnapshot = completionsCollection
                .whereEqualTo("userId", userId)
                .get()
                .await()

            // earnings is read through Number so values stored as either Long or Double are
            // summed. A missing or non-numeric value counts as 0.
            val totalEarnings = completionsSnapshot.documents.sumOf {
                (it.data?.get("earnings") as? Number)?.toDouble() ?: 0.0
            }
            // This counts completion records, not activities: completing one activity twice counts
            // 2.
            val completedActivities = completionsSnapshot.documents.size

            // Get pending activities
            val activitiesSnapshot = activitiesCollection
                .whereEqualTo("userId", userId)
                .get()
                .await()

            // Matches the lowercase status strings written by toFirestoreData, startActivity and
            // completeActivity.
            val pendingActivities = activitiesSnapshot.documents.count {
                val status = it.getString("status")
                status == "pending" || status == "in_progress"
            }

            // Calculate activity streak
            val streakDays = getActivityStreak(userId)

            Result.success(
                ActivityStats(
                    totalEarnings,
                    completedActivities,
                    pendingActivities,
                    streakDays
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Calculate activity streak
    private suspend fun getActivityStreak(userId: String): Int {
        return try {
            // Thirty days back from the current time of day, so the streak can never exceed the
            // number of days the query window reaches.
            val thirtyDaysAgo = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, -30)
            }

            val snapshot = completionsCollection
                .whereEqualTo("userId", userId)
                .whereGreaterThanOrEqualTo("completedAt", Timestamp(thirtyDaysAgo.time))
                .orderBy("completedAt", Query.Direction.DESCENDING)
                .get()
                .await()

            if (snapshot.isEmpty) return 0

            // Records without a Timestamp completedAt are skipped.
            val completedDates = snapshot.documents.mapNotNull {
                it.getTimestamp("completedAt")?.toDate()
            }

            // Only the keys matter here, to answer whether a given local day had at least one
            // completion.
            val groupedDates = completedDates.groupBy { date ->
                dateFormat.format(date)
            }

            var streak = 0
            // Counting starts at today, so a day with no completion yet gives 0 even if yesterday
            // had one. Completions today, yesterday and three days ago give a streak of 2.
            val currentDate = Calendar.getInstance()

            while (true) {
                val dateStr = dateFormat.format(currentDate.time)
                if (groupedDates.containsKey(dateStr)) {
                    streak++
                    currentDate.add(Calendar.DAY_OF_YEAR, -1)
                } else {
                    break
                }
            }

            streak
        } catch (e: Exception) {
            // Any error, e.g. a failed query, is reported as a zero streak.
            0
        }
    }
}

/**
 * Orders activities newest first by createdAt (epoch milliseconds as text); an activity without a
 * readable createdAt goes last.
 */
private class ActivityComparator : Comparator<Activity> {
    /**
     * Passing b before a makes the order descending, e.g. "1700000000000" sorts ahead of
     * "1600000000000". A createdAt that does not parse as a Long becomes null and sorts after
     * every parsed value.
     */
    override fun compare(a: Activity, b: Activity): Int =
        compareValues(b.createdAt.toLongOrNull(), a.createdAt.toLongOrNull())
}

/** Orders completion records by their completedAt Timestamp, oldest first. */
private class WeeklyCompletionsComparator : Comparator<Map<String, Any>> {
    /**
     * compareValues treats null as smaller than any number, so records without a Timestamp
     * completedAt come first here.
     */
    override fun compare(a: Map<String, Any>, b: Map<String, Any>): Int =
        compareValues(completedAtMillis(a), completedAtMillis(b))
}

/** Orders all of a user's completion records by completedAt, oldest first. */
private class AllCompletionsComparator : Comparator<Map<String, Any>> {
    /**
     * Same ordering as WeeklyCompletionsComparator, including records without a completedAt
     * sorting first.
     */
    override fun compare(a: Map<String, Any>, b: Map<String, Any>): Int =
        compareValues(completedAtMillis(a), completedAtMillis(b))
}

/**
 * Returns null when completedAt is missing or is not a Timestamp.
 */
private fun completedAtMillis(completion: Map<String, Any>): Long? =
    (completion["completedAt"] as? Timestamp)?.toDate()?.time
