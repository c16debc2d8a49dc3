/*
 * The profile screen is in exactly one of these states: loading, a loaded User, or an error
 * message.
 */
package com.galtenor.ui.main.profile

import com.galtenor.data.models.User

sealed class ProfileUiState {
    object Loading : ProfileUiState()
    data class Success(val userData: User) : ProfileUiState()
    data class Error(val message: String) : ProfileUiState()
}
