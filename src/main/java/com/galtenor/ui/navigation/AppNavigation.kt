package com.galtenor.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import com.galtenor.ui.auth.ForgotPasswordScreen
import com.galtenor.ui.auth.LoginScreen
import com.galtenor.ui.auth.RegisterScreen
import com.galtenor.ui.main.MainAppScreen
import com.galtenor.ui.splash.SplashScreen
import kotlinx.coroutines.launch

/**
 * Navegación principal de la aplicación con Firebase Auth.
 * Comienza en el splash y redirige a Login, Welcome o Main según el
 * estado de autenticación y de onboarding.
 */
@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController()
) {
    val authState = rememberAuthState()
    val coroutineScope = rememberCoroutineScope()
    val onboardingStatus = rememberOnboardingStatus()
    val userRepository = rememberUserRepository()
    
    // La navegación siempre comienza en el splash
    val startDestination = Screen.Splash.route
    
    // Indica si la splash screen ya terminó
    var splashShown by remember { mutableStateOf(false) }
    
    // Redireccionar automáticamente cuando cambie el estado de autenticación
    LaunchedEffect(authState.isAuthenticated, authState.isLoading, onboardingStatus, splashShown) {
        // Redirects wait until the splash has finished and auth has loaded. The splash callback
        // makes the first move, and this effect only corrects later changes in auth or onboarding
        // state.
        if (splashShown && !authState.isLoading) {
            if (authState.isAuthenticated) {
                // Usuario autenticado - determinar si necesita onboarding
                onboardingStatus?.let { hasCompletedOnboarding ->
                    val targetRoute = if (hasCompletedOnboarding) Screen.Main.route else Screen.Welcome.route
                    val currentRoute = navController.currentDestination?.route
                    // Solo navegar si no estamos ya en la pantalla objetivo, en un paso del onboarding o en el splash
                    if (currentRoute != targetRoute &&
                        currentRoute != Screen.IncomeSetup.route &&
                        currentRoute != Screen.SIPCalculation.route &&
                        currentRoute != Screen.ContractSigning.route &&
                        currentRoute != Screen.SISRateSetup.route &&
                        currentRoute != Screen.Splash.route
                    ) {
                        navController.navigate(targetRoute) {
                            // Login is removed from the back stack so back does not return to it
                            // after signing in.
                            popUpTo(Screen.Login.route) { inclusive = true }
                        }
                    }
                }
            } else {
                // Usuario no autenticado - ir a login si no estamos en una pantalla de autenticación o en el splash
                val currentRoute = navController.currentDestination?.route
                if (currentRoute != Screen.Login.route &&
                    currentRoute != Screen.Register.route &&
                    currentRoute != Screen.ForgotPassword.route &&
                    currentRoute != Screen.Splash.route
                ) {
                    navController.navigate(Screen.Login.route) {
                        // Splash is kept at the bottom (not inclusive), so Login sits directly
                        // above it.
                        popUpTo(Screen.Splash.route) { inclusive = false }
                    }
                }
            }
        }
    }
    
    // Si estamos cargando, mostrar una pantalla de carga simple
    if (authState.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        return
    }
    
    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        // Pantalla de Splash
        composable(Screen.Splash.route) {
            SplashScreen(
                onNavigateToLogin = {
                    splashShown = true
                    
                    // Navegar a la pantalla correspondiente después del splash
                    when {
                        // If auth is still loading, this goes to Login. Once loading ends with a
                        // signed-in user, the effect moves on to Main or Welcome, because Login is
                        // not excluded for authenticated users.
                        authState.isLoading -> {
                            // Si aún estamos cargando, ir a Login
                            navController.navigate(Screen.Login.route) {
                                popUpTo(Screen.Splash.route) { inclusive = true }
                            }
                        }
                        authState.isAuthenticated -> {
                            // Usuario autenticado - verificar onboarding
                            when (onboardingStatus) {
                                true -> {
                                    navController.navigate(Screen.Main.route) {
                                        popUpTo(Screen.Splash.route) { inclusive = true }
                                    }
                                }
                                false -> {
                                    navController.navigate(Screen.Welcome.route) {
                                        popUpTo(Screen.Splash.route) { inclusive = true }
                                    }
                                }
                                // If the onboarding status is unknown, this also lands on Login.
                                // The effect redirects once the status arrives.
                                null -> {
                                    // Estado de onboarding desconocido, ir a Login
                                    navController.navigate(Screen.Login.route) {
                                        popUpTo(Screen.Splash.route) { inclusive = true }
                                    }
                                }
                            }
                        }
                        else -> {
                            // No autenticado, ir a Login
                            navController.navigate(Screen.Login.route) {
                                popUpTo(Screen.Splash.route) { inclusive = true }
                            }
                        }
                    }
                }
            )
        }
        
        // Pantalla de Login
        composable(Screen.Login.route) {
            // Success callbacks only persist data and never navigate. The redirect effect handles
            // navigation when isAuthenticated changes.
            LoginScreen(
                onNavigateToRegister = {
                    navController.navigate(Screen.Register.route)
                },
                onNavigateToForgotPassword = {
                    navController.navigate(Screen.ForgotPassword.route)
                },
                onLoginSuccess = {
                    coroutineScope.launch {
                        // Guardar información del usuario autenticado
                        val currentUser = authState.auth.currentUser
                        // If there is no current user, nothing is saved or created.
                        if (currentUser != null) {
                            // Guardar uid y email
                            authState.authPreferences.saveLoginState(
                                userId = currentUser.uid,
                                userEmail = currentUser.email ?: ""
                            )
                            
                            // Asegurar que el documento de usuario existe con el nombre
                            ensureUserDocumentExists(
                                userRepository = userRepository,
                                userId = currentUser.uid,
                                email = currentUser.email ?: "",
                                name = currentUser.displayName
                            )
                        }
                    }
                }
            )
        }
        
        // Pantalla de Registro
        composable(Screen.Register.route) {
            RegisterScreen(
                onNavigateToLogin = {
                    navController.popBackStack()
                },
                onRegistrationSuccess = {
                    coroutineScope.launch {
                        // Guardar información del usuario autenticado
                        val currentUser = authState.auth.currentUser
                        if (currentUser != null) {
                            // Guardar uid y email
                            authState.authPreferences.saveLoginState(
                                userId = currentUser.uid,
                                userEmail = currentUser.email ?: ""
                            )
                            
                            // Asegurar que el documento de usuario existe con el nombre del registro
                            ensureUserDocumentExists(
                                userRepository = userRepository,
                                userId = currentUser.uid,
                                email = currentUser.email ?: "",
                                name = currentUser.displayName
                            )
                        }
                    }
                }
            )
        }
        
        // Pantalla de Recuperación de Contraseña
        composable(Screen.ForgotPassword.route) {
            ForgotPasswordScreen(
                onNavigateToLogin = {
                    navController.popBackStack()
                }
            )
        }
        
        // Pantalla Principal
        composable(Screen.Main.route) {
            MainAppScreen(
                onLogout = {
                    coroutineScope.launch {
                        // Cerrar sesión de Firebase Auth
                        authState.auth.signOut()
                        // Limpiar el estado de login guardado
                        authState.authPreferences.clearLoginState()
                    }
                    navController.navigate(Screen.Login.route) {
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }
        
        // Pantalla de Bienvenida (onboarding)
        composable(Screen.Welcome.route) {
            // The onboarding steps use their own controller, so their back stack is separate from
            // the main graph.
            val onboardingNavController = rememberNavController()
            
            OnboardingNavigation(
                navController = onboardingNavController,
                onComplete = {
                    navController.navigate(Screen.Main.route) {
                        // The whole stack is cleared so back from Main cannot reach onboarding.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }
    }
}

@Composable
private fun rememberUserRepository(): UserRepository {
    val context = androidx.compose.ui.platform.LocalContext.current
    // There is no key, so the repository is created once and kept even if the context changes.
    return remember { UserRepository.create(context) }
}

/**
 * Asegura que el documento de usuario existe en el repositorio.
 * Si no existe, lo crea con la información proporcionada.
 */
private suspend fun ensureUserDocumentExists(
    userRepository: UserRepository,
    userId: String,
    email: String,
    name: String? = null
) {
    // Verificar si el usuario ya existe
    val existingUser = userRepository.getUser(userId).getOrNull()
    
    // getOrNull turns a failed read into null, so a lookup error is handled like a missing
    // document and creation is attempted.
    if (existingUser == null) {
        // Crear usuario si no existe
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        
        // The name falls back to the Auth display name, then to an empty string.
        val newUser = User(
            id = userId,
            name = name ?: currentUser?.displayName ?: "",
            email = email,
            hasCompletedOnboarding = false,
            createdAt = System.currentTimeMillis().toString()
        )
        
        userRepository.createUser(newUser)
    } else {
        // Actualizar email si es diferente o está vacío
        if (existingUser.email.isEmpty() || existingUser.email != email) {
            // The email is overwritten whenever it differs, including with an empty string when
            // Auth has no email.
            userRepository.updateUser(userId, mapOf("email" to email))
        }
        
        // Actualizar nombre si está vacío y hay un nombre disponible
        if (existingUser.name.isEmpty() && name != null) {
            // The name is only filled when the stored one is empty. It never replaces an existing
            // name, and a non-null empty name is still written.
            userRepository.updateUser(userId, mapOf("name" to name))
        }
    }
}
