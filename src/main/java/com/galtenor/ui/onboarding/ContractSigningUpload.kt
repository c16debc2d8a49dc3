/*
 * Generates a contract PDF from the user's profile and signature bitmap, uploads it under the
 * given user id, and records onboarding completion through the view model. The caller's
 * MutableState holders are written directly. isLoading covers the whole run, and errorMessage
 * takes the failure that stops it. Default activities are created only after the profile update,
 * and their result is only logged.
 */
package com.galtenor.ui.onboarding

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.MutableState
import com.galtenor.data.models.User
import com.galtenor.utils.ActivityGenerator
import com.galtenor.utils.ContractPdfGenerator
import com.galtenor.utils.StorageRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun uploadSignedContract(
    context: Context,
    userId: String?,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    userData: MutableState<User?>,
    signatureBitmap: MutableState<Bitmap?>,
    viewModel: OnboardingViewModel
) {
    // Clearing the previous error first means a retry shows only this attempt's outcome.
    isLoading.value = true
    errorMessage.value = null
    try {
        // Missing profile fields fall back to an empty name, zero amounts and a monthly frequency,
        // so a PDF is built even when userData is null.
        val pdfFile = ContractPdfGenerator.generateContractPdf(
            context,
            userData.value?.name ?: "",
            userData.value?.targetIncome ?: 0.0,
            userData.value?.incomeFrequency ?: "monthly",
            userData.value?.sipTarget ?: 0.0,
            userData.value?.hourlySipPayout ?: 0.0,
            signatureBitmap.value
        )
        // The PDF has already been generated when a null userId stops the run here. The finally
        // block still resets isLoading.
        val uid = userId ?: run {
            errorMessage.value = "User not authenticated. Please log in again."
            return
        }
        val contractResult = StorageRepository.uploadContractPdf(uid, pdfFile)
        if (contractResult.isFailure) {
            errorMessage.value = contractResult.exceptionOrNull()?.message ?: "Failed to upload contract. Please ensure Firebase Storage is enabled in your Firebase project."
            return
        }
        // A successful Result can still hold null, so it is checked apart from isFailure.
        val contractUrl = contractResult.getOrNull()
        if (contractUrl == null) {
            errorMessage.value = "Failed to get download URL after upload."
            return
        }
        // The signing date is stored as text in yyyy-MM-dd form, formatted with the device's
        // default locale.
        viewModel.updateUserData(
            mapOf(
                "hasCompletedOnboarding" to true,
                "contractSignedDate" to SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()),
                "contractUrl" to contractUrl
            )
        )
        // Default activities are only created once the user's SIS rates are known
        val user = userData.value ?: return
        val sisRates = user.sisRates ?: return
        val activitiesResult = ActivityGenerator.createDefaultActivities(
            uid,
            sisRates
        )
        // A failure here does not set errorMessage, because the onboarding fields were already
        // written above.
        if (activitiesResult.isSuccess) {
            Log.d("ContractSigning", "Default activities created successfully")
        } else {
            Log.e("ContractSigning", "Failed to create default activities", activitiesResult.exceptionOrNull())
        }
    } catch (e: Exception) {
        // An exception thrown by PDF generation, the upload or the profile update ends up here,
        // and its message is shown to the user.
        Log.e("ContractSigning", "Error generating/uploading contract", e)
        errorMessage.value = "Failed to generate contract: ${e.message}"
    } finally {
        isLoading.value = false
    }
}
