/*
 * Draws a fixed About page: a top bar whose back arrow calls onNavigateBack, then a scrolling,
 * centred column with the app name, a tagline and two text cards built by AboutSection. Nothing
 * here reads or changes app state, and all the text is written into the code, so changing the
 * wording means editing these strings where they stand.
 */
package com.galtenor.ui.main.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing

/**
 * The app's name and what it does.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onNavigateBack: () -> Unit
) {
    // Scaffold reports the top bar's height as innerPadding, and the column applies it before
    // verticalScroll so content starts below the bar. The Spacing.md padding added after the
    // scroll sits inside the scrolled content and moves with it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "About", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The auto-mirrored arrow flips to point right in right-to-left layouts,
                        // so it still points back.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.md),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Spacing.md)
        ) {
            // The name takes the theme's primary colour and headline style, so theme changes
            // restyle it without edits here.
            Text(
                text = "GalteNor",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold
            )
            // Centred text alignment only matters once the tagline wraps: the column's
            // horizontalAlignment centres the text block but not the lines inside it.
            Text(
                text = "Pay yourself for the work that builds your future.",
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            // Each section is a titled card. The column's spacedBy(Spacing.md) puts the gaps
            // between cards, so AboutSection adds no outer margin of its own.
            AboutSection(
                "What it does",
                "GalteNor turns your income goal into a self-investment plan. You set your current and " +
                    "target income, sign your contract with yourself and choose your SIS rates; then " +
                    "every regular, bonus or jackpot activity you complete earns you its payout."
            )
            AboutSection(
                "Track your progress",
                "The dashboard shows your total income, the balance left to your yearly target, your " +
                    "streak and the last seven days. History lists every entry by date, and reality " +
                    "income, gratitude and investment affirmation entries keep your mindset on track."
            )
        }
    }
}

/**
 * Renders one titled card at full width, with the theme's surface colour, medium rounded corners
 * and low elevation. The title and body are stacked with no gap between them beyond the card's
 * Spacing.md padding.
 */
@Composable
private fun AboutSection(title: String, text: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BorderRadius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
    ) {
        Column(modifier = Modifier.padding(Spacing.md)) {
            Text(text = title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Text(text = text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
