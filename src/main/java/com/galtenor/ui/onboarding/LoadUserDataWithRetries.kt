/*
 * Polls the repository for a user until its targetIncome is positive, with up to five timed
 * attempts and then one last fetch. isLoadingData stays true for the whole run. Inside the loop,
 * userData is set only to a user with positive income, but the final fetch stores any non-null
 * user.
 */
package com.galtenor.ui.onboarding

import android.util.Log
import androidx.compose.runtime.MutableState
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.delay

internal suspend fun loadUserDataWithRetries(
    userId: String,
    userRepository: UserRepository,
    isLoadingData: MutableState<Boolean>,
    userData: MutableState<User?>
) {
    isLoadingData.value = true
    Log.d("SIPCalculation", "Loading user data for: $userId")

    // Try multiple times with increasing delays
    var attempts = 0
    val maxAttempts = 5
    var dataLoaded = false

    // The loop stops after five tries or at the first user with positive targetIncome. In the
    // worst case it waits 400+800+1200+1600+2000 = 6000 ms, plus 2000 ms before the final fetch.
    while (attempts < maxAttempts && !dataLoaded) {
        val delayTime = (attempts + 1) * 400L // 400ms, 800ms, 1200ms, 1600ms, 2000ms
        delay(delayTime)

        val result = userRepository.getUser(userId, false)
        // A failed result and a missing user both become null and are handled the same way.
        val user = result.getOrNull()

        if (user != null) {
            Log.d("SIPCalculation", "Attempt ${attempts + 1} - Loaded user data - targetIncome: ${user.targetIncome}, currentIncome: ${user.currentIncome}, frequency: ${user.incomeFrequency}")

            // Zero or negative income counts as not yet saved, so the loop retries instead of
            // accepting the user.
            if (user.targetIncome != null && user.targetIncome > 0) {
                userData.value = user
                dataLoaded = true
                Log.d("SIPCalculation", "Successfully loaded income data!")
            } else {
                Log.w("SIPCalculation", "Income data is null or zero - targetIncome: ${user.targetIncome}")
            }
        } else {
            Log.w("SIPCalculation", "Attempt ${attempts + 1} - User data is null")
        }

        attempts++
    }

    if (!dataLoaded) {
        Log.w("SIPCalculation", "All retry attempts failed, trying final load after 2 seconds")
        delay(2000L) // Final attempt with longer delay

        val result = userRepository.getUser(userId, false)
        val user = result.getOrNull()
        if (user != null) {
            Log.d("SIPCalculation", "Final load - targetIncome: ${user.targetIncome}, frequency: ${user.incomeFrequency}")
            // Unlike in the loop, the user is stored here even when income is still missing.
            userData.value = user
            if (user.targetIncome == null || user.targetIncome <= 0) {
                Log.e("SIPCalculation", "Final load failed - targetIncome is still null or zero")
            }
        } else {
            Log.e("SIPCalculation", "Final load failed - user data is null")
        }
    }

    // Cleared only after both the loop and the final fetch have finished.
    isLoadingData.value = false
}
