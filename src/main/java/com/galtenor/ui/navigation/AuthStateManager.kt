/*
 * Builds an AuthState for Compose that starts as loading and settles once from the current
 * Firebase user or the stored login flag. After that it follows Firebase auth changes. A nullable
 * Boolean state covers the three phases, and the stored login data is saved or cleared to match
 * each change.
 */
package com.galtenor.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.preferences.AuthPreferences
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun rememberAuthState(): AuthState {
    val context = LocalContext.current
    val authPreferences = remember { AuthPreferences(context) }
    val auth = remember { FirebaseAuth.getInstance() }
    // Null means the status is not resolved yet, which the returned AuthState reports as loading
    // and not authenticated.
    val isAuthenticatedState = remember { mutableStateOf<Boolean?>(null) }
    val scope = rememberCoroutineScope()
    
    LaunchedEffect(Unit) {
        // Check Firebase Auth immediately if available
        val firebaseUser = auth.currentUser
        if (firebaseUser != null) {
            // User is logged in via Firebase Auth, save the login state
            isAuthenticatedState.value = true
            authPreferences.saveLoginState(
                firebaseUser.uid,
                firebaseUser.email ?: ""
            )
        } else {
            // Fall back to the stored login state
            isAuthenticatedState.value = authPreferences.isLoggedIn().first()
        }
        
        // Also listen for auth state changes, until this leaves composition
        val listener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            // Each change is handled in the composition's coroutine scope, so its state update and
            // preference write are cancelled if the composable leaves.
            scope.launch {
                if (user != null) {
                    isAuthenticatedState.value = true
                    authPreferences.saveLoginState(user.uid, user.email ?: "")
                } else {
                    isAuthenticatedState.value = false
                    authPreferences.clearLoginState()
                }
            }
        }
        auth.addAuthStateListener(listener)
        try {
            // This keeps the effect suspended so the listener stays registered. Leaving
            // composition cancels the effect, and the finally block then removes the listener.
            awaitCancellation()
        } finally {
            auth.removeAuthStateListener(listener)
        }
    }
    
    // Because this is keyed on the state value, a new AuthState is built only when the value moves
    // between null, true and false.
    return remember(isAuthenticatedState.value) {
        AuthState(
            isAuthenticated = isAuthenticatedState.value ?: false,
            isLoading = isAuthenticatedState.value == null,
            authPreferences = authPreferences,
            auth = auth
        )
    }
}
