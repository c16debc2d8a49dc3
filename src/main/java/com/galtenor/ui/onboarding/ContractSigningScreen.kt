/*
 * Renders a loan-contract signing screen where the signed-in user's record is loaded, contract
 * details are shown with today's date, and a signature bitmap and an agreement checkbox are
 * collected. Submitting hands the screen's MutableState holders to uploadSignedContract, so that
 * helper can set loading, error and data state from outside the composable. Moving forward happens
 * only when the view model's uiState becomes OnboardingUiState.Success, which a LaunchedEffect
 * watches. Each state is kept both as a holder and as a delegated var, and both read and write the
 * same value.
 */
package com.galtenor.ui.onboarding

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContractSigningScreen(
    viewModel: OnboardingViewModel = hiltViewModel(),
    onNext: () -> Unit,
    onBack: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // remember keeps one repository across recompositions; context is not a key, so a later
    // context does not create a new one.
    val userRepository = remember { UserRepository.create(context) }
    var agreed by remember { mutableStateOf(false) }
    // The holder is kept apart from the delegated var so this same object can be passed to
    // uploadSignedContract, and its writes show up here.
    val signatureState = remember { mutableStateOf<Bitmap?>(null) }
    var signatureBitmap by signatureState
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val scope = rememberCoroutineScope()
    // uiStateState is kept as a State so ContractButtonContent can read it itself, while uiState
    // gives the current value for the checks below.
    val uiStateState = viewModel.uiState.collectAsState()
    val uiState by uiStateState
    
    // This is read again on every recomposition, not remembered; with no signed-in user, userId is
    // null, nothing loads, and uploadSignedContract receives null.
    val currentUser = FirebaseAuth.getInstance().currentUser
    val userId = currentUser?.uid
    
    val userDataState = remember { mutableStateOf<User?>(null) }
    var userData by userDataState
    
    // Load user data
    LaunchedEffect(userId) {
        // The effect restarts when userId changes, but the load runs in the screen's coroutine
        // scope rather than the effect's own scope, so a restart does not cancel an earlier load.
        userId?.let { uid ->
            scope.launch {
                val result = userRepository.getUser(uid)
                // A failed result leaves userData unchanged and shows no error, so ContractDetails
                // keeps getting null.
                if (result.isSuccess) {
                    userData = result.getOrNull()
                }
            }
        }
    }
    
    // Navigate when onboarding is successful
    LaunchedEffect(uiState) {
        // Because the effect is keyed on uiState, it runs again only when the value changes;
        // recomposing with an equal Success value does not call onNext a second time.
        if (uiState is OnboardingUiState.Success) {
            onNext()
        }
    }
    
    // Each pattern is formatted again on every recomposition in the default locale: dd gives a
    // two-digit day, MMM a short month name, and yy the last two digits of the year.
    val currentDate = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(Date())
    val formattedDate = SimpleDateFormat("dd", Locale.getDefault()).format(Date())
    val formattedMonth = SimpleDateFormat("MMM", Locale.getDefault()).format(Date())
    val formattedYear = SimpleDateFormat("yy", Locale.getDefault()).format(Date())
    
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sign a loan contract") },
                navigationIcon = {
                    IconButton(onClick = { 
                        onBack?.invoke()
                    }) {
                        // The icon is always shown; when onBack is null, tapping it does nothing.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Contract Details Card
            Card(modifier = Modifier.fillMaxWidth()) {
                // userData starts as null and is only filled in once the repository load succeeds.
                ContractDetails(
                    formattedDate = formattedDate,
                    formattedMonth = formattedMonth,
                    formattedYear = formattedYear,
                    currentDate = currentDate,
                    userData = userData
                )
            }
            
            // Signature
            Card(modifier = Modifier.fillMaxWidth()) {
                // Whatever SignatureContent reports, including null, replaces signatureBitmap and
                // so feeds the button's enabled check.
                SignatureContent(
                    signatureBitmap = signatureBitmap,
                    onSignatureChange = { signatureBitmap = it }
                )
            }
            
            // Agree Checkbox
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // agreed lives only in this composable and is not passed to uploadSignedContract;
                // it only gates the button.
                Checkbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it }
                )
                Text(
                    text = "I agree to the terms and conditions of this contract",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            
            // Error message
            if (errorMessage != null) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    // The delegated var cannot be smart-cast, so the elvis only satisfies the
                    // type; this branch runs only when errorMessage is non-null.
                    ErrorMessageContent(errorMessage = errorMessage ?: "")
                }
            }
            
            // Submit Button
            Button(
                onClick = {
                    if (signatureBitmap == null) {
                        // The error is set and the click returns without launching the upload, so
                        // loading state is never touched in this case.
                        errorMessage = "Please provide a signature before completing the contract."
                        return@Button
                    }
                    
                    scope.launch {
                        // The states themselves are passed in because uploadSignedContract runs
                        // outside this composable and must set loading and error state here.
                        uploadSignedContract(
                            context = context,
                            userId = userId,
                            isLoading = isLoadingState,
                            errorMessage = errorMessageState,
                            userData = userDataState,
                            signatureBitmap = signatureState,
                            viewModel = viewModel
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = agreed && signatureBitmap != null && !isLoading && uiState !is OnboardingUiState.Loading
            ) {
                // The button is enabled only when agreed is true, a signature exists, isLoading is
                // false, and the view model is not Loading. For example, checking the box before
                // signing still leaves it disabled. The holders are passed as State so this
                // content reads their current values itself.
                ContractButtonContent(
                    isLoading = isLoadingState,
                    uiState = uiStateState
                )
            }
        }
    }
}
