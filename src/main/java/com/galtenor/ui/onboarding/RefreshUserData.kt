/*
 * Does one manual reload of the user after a 500 ms pause, as the retry button requests. userData
 * keeps its old value when userId is null or no user comes back. isLoadingData is set and then
 * cleared either way.
 */
package com.galtenor.ui.onboarding

import android.util.Log
import androidx.compose.runtime.MutableState
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.delay

internal suspend fun refreshUserData(
    userId: String?,
    isLoadingData: MutableState<Boolean>,
    userRepository: UserRepository,
    userData: MutableState<User?>
) {
    isLoadingData.value = true

    if (userId != null) {
        delay(500) // Small delay for manual refresh
        val result = userRepository.getUser(userId, false)
        val user = result.getOrNull()
        if (user != null) {
            Log.d("SIPCalculation", "Manual refresh - targetIncome: ${user.targetIncome}, frequency: ${user.incomeFrequency}")
            userData.value = user
        }
    }

    isLoadingData.value = false
}
