/*
 * Holds an immutable snapshot of the sign-in and loading status, plus the preferences store and
 * the Firebase Auth instance.
 */
package com.galtenor.ui.navigation

import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.preferences.AuthPreferences

data class AuthState(
    val isAuthenticated: Boolean,
    val isLoading: Boolean,
    val authPreferences: AuthPreferences,
    val auth: FirebaseAuth
)
