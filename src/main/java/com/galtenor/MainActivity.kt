/*
 * Hosts the whole app in one activity: onCreate sets a Compose tree in which GalteNorTheme wraps
 * AppNavigation, which picks every screen from there.
 */
package com.galtenor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galtenor.ui.navigation.AppNavigation
import com.galtenor.ui.theme.GalteNorTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher activity: the whole app is one Compose navigation graph.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before setContent so the activity is fully set up before any content is attached.
        super.onCreate(savedInstanceState)
        setContent {
            GalteNorTheme {
                AppNavigation()
            }
        }
    }
}
