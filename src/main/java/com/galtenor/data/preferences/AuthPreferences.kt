/*
 * Persists the login flag, uid and email in private preferences and exposes the flag as a Flow
 * that follows every change. Saving and clearing run on the IO dispatcher.
 */
package com.galtenor.data.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext

/**
 * Stored login state (flag, uid and email) in SharedPreferences, so the app knows a user signed in
 * before Firebase Auth has restored its session.
 */
class AuthPreferences(context: Context) {

    /**
     * The application context is used, so holding the preferences never keeps an Activity alive.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    suspend fun saveLoginState(userId: String, userEmail: String) = withContext(Dispatchers.IO) {
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // listener below sees the new flag right away.
        prefs.edit()
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USER_EMAIL, userEmail)
            .apply()
    }

    /**
     * Emits the stored flag at once, then again whenever it changes.
     */
    fun isLoggedIn(): Flow<Boolean> = callbackFlow {
        // Every changed key fires this, so one save or clear can emit the same flag several times;
        // distinctUntilChanged keeps only one.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, _ ->
            trySend(sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false))
        }
        // Registered before the first read, so a change between the read and registration is not
        // lost.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(prefs.getBoolean(KEY_IS_LOGGED_IN, false))
        // The listener is unregistered once collection stops; until then this block keeps a
        // reference to it, as the preferences do not hold it strongly.
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    suspend fun clearLoginState() = withContext(Dispatchers.IO) {
        prefs.edit()
            .remove(KEY_IS_LOGGED_IN)
            .remove(KEY_USER_ID)
            .remove(KEY_USER_EMAIL)
            .apply()
    }

    private companion object {
        const val PREFS_NAME = "auth_prefs"
        const val KEY_IS_LOGGED_IN = "is_logged_in"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_EMAIL = "user_email"
    }
}
