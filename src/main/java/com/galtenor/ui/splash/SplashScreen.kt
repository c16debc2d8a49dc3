package com.galtenor.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import com.galtenor.R
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    onNavigateToLogin: () -> Unit
) {
    // Reading the configuration here recomposes the screen on a size or orientation change, which
    // re-picks the layout branch.
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    val screenHeightDp = configuration.screenHeightDp
    // Equal width and height counts as portrait, so a square screen gets the height-filled layout.
    val isLandscape = screenWidthDp > screenHeightDp
    
    // Navigate to login after delay
    LaunchedEffect(Unit) {
        // Keyed on Unit, so recomposition does not restart the timer. If the screen leaves
        // composition before 3000 ms, the coroutine is cancelled and login navigation never fires.
        delay(3000) // 3 seconds splash screen
        onNavigateToLogin()
    }
    
    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        if (isLandscape) {
            // Landscape mode: stretch the image to fill the whole screen
            Image(
                painter = painterResource(id = R.drawable.homescreen),
                contentDescription = "Splash Screen",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds // Stretch to fill both dimensions
            )
        } else {
            // Portrait mode: maintain aspect ratio, fill height, crop horizontally if needed
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.homescreen),
                    contentDescription = "Splash Screen",
                    modifier = Modifier.fillMaxHeight(),
                    contentScale = ContentScale.FillHeight // Maintain aspect ratio, fill height
                )
            }
        }
    }
}
