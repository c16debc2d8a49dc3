/*
 * Keeps the profile screen's state as one flow of ProfileUiState and drives it from three actions.
 * Loading fetches the user through the use case, fills a blank name or email from the signed-in
 * Firebase Auth account, and creates a new user record when none comes back. Updating applies the
 * changes and then reloads through the same load path, so each successful update ends in a fresh
 * fetch. Both actions set Loading first and finish with Success or Error, while sign-out only
 * forwards to the auth repository and leaves the state as it is.
 */
package com.galtenor.ui.main.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.User
import com.galtenor.data.repository.AuthRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.domain.usecase.GetUserUseCase
import com.galtenor.domain.usecase.UpdateUserUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val getUserUseCase: GetUserUseCase,
    private val updateUserUseCase: UpdateUserUseCase,
    private val userRepository: UserRepository,
    private val authRepository: AuthRepository
) : ViewModel() {
    
    /**
     * Starts as Loading, so observers see Loading until the first load finishes.
     */
    private val _uiState = MutableStateFlow<ProfileUiState>(ProfileUiState.Loading)
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()
    
    fun loadUserData(userId: String) {
        viewModelScope.launch {
            _uiState.value = ProfileUiState.Loading
            
            getUserUseCase(userId, true).fold(
                onSuccess = { user ->
                    if (user != null) {
                        // Also get current Firebase Auth user as fallback
                        val auth = FirebaseAuth.getInstance()
                        val firebaseUser = auth.currentUser
                        
                        // If user is missing important fields, try to populate from Firebase Auth
                        val finalUser = if (user.name.isEmpty() || user.email.isEmpty()) {
                            user.copy(
                                name = user.name.ifEmpty { firebaseUser?.displayName ?: "User" },
                                email = user.email.ifEmpty { firebaseUser?.email ?: "" }
                            )
                        } else {
                            user
                        }
                        
                        _uiState.value = ProfileUiState.Success(finalUser)
                    } else {
                        // User document doesn't exist, create it
                        android.util.Log.w("ProfileViewModel", "User document not found, creating new one")
                        val auth = FirebaseAuth.getInstance()
                        val firebaseUser = auth.currentUser
                        if (firebaseUser != null) {
                            // The new record takes its id from the Auth uid, not from the userId
                            // argument, and createdAt is epoch milliseconds written as decimal
                            // text.
                            val newUser = User(
                                id = firebaseUser.uid,
                                name = firebaseUser.displayName ?: "User",
                                email = firebaseUser.email ?: "",
                                createdAt = System.currentTimeMillis().toString()
                            )
                            // The write runs on the IO dispatcher and suspends this coroutine
                            // until it returns, so Success is emitted only after createUser
                            // completes.
                            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                                userRepository.createUser(newUser)
                            }
                            _uiState.value = ProfileUiState.Success(newUser)
                        } else {
                            // Reached when the use case returns no user and nobody is signed in.
                            _uiState.value = ProfileUiState.Error("User not authenticated")
                        }
                    }
                },
                onFailure = { error ->
                    _uiState.value = ProfileUiState.Error(error.message ?: "Failed to load user data")
                }
            )
        }
    }
    
    fun updateUserData(userId: String, updates: Map<String, Any>) {
        viewModelScope.launch {
            _uiState.value = ProfileUiState.Loading
            
            updateUserUseCase(userId, updates).fold(
                onSuccess = {
                    // Reload user data after update
                    loadUserData(userId)
                },
                onFailure = { error ->
                    _uiState.value = ProfileUiState.Error(error.message ?: "Failed to update user data")
                }
            )
        }
    }
    
    fun signOut() {
        authRepository.signOut()
    }
}
