/*
 * Formats and draws the timer of a regular activity. The caller owns all the state: it supplies
 * the elapsed and target milliseconds, whether the clock runs and the earnings so far, and it
 * receives Start, Pause and Complete as callbacks. This code only turns milliseconds into text
 * through timeDisplayOf and maps that state to buttons.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.galtenor.ui.theme.BorderRadius
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing
import com.galtenor.utils.formatCurrency

/**
 * Splits milliseconds into zero-padded parts: 3,723,000 ms gives 01:02:03.
 */
internal fun timeDisplayOf(millis: Long): TimeDisplay {
    // Integer division drops the leftover milliseconds, so 1,999 ms shows as 00:00:01.
    val totalSeconds = millis / 1000
    // Hours are not wrapped at 24, and "%02d" only pads and never truncates: 90,000,000 ms gives
    // 25:00:00, and 360,000,000 ms gives 100:00:00.
    return TimeDisplay(
        hours = "%02d".format(totalSeconds / 3600),
        minutes = "%02d".format((totalSeconds % 3600) / 60),
        seconds = "%02d".format(totalSeconds % 60)
    )
}

/**
 * The timer of a regular activity: elapsed time against the target, the running wage, and
 * Start/Resume or Pause, and Complete. Complete reports the elapsed whole minutes, the duration
 * the repository pays for (hours x rate).
 */
@Composable
fun ActivityTimer(
    targetDurationMillis: Long,
    elapsedTime: Long,
    isRunning: Boolean,
    earnings: Double,
    onStart: () -> Unit,
    onPause: () -> Unit,
    onComplete: (Long) -> Unit
) {
    val elapsed = timeDisplayOf(elapsedTime)
    val target = timeDisplayOf(targetDurationMillis)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(BorderRadius.large),
        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Spacing.md)
        ) {
            Text(
                "${elapsed.hours}:${elapsed.minutes}:${elapsed.seconds}",
                style = MaterialTheme.typography.displayMedium,
                fontWeight = FontWeight.Bold
            )
            Text(
                "Target ${target.hours}:${target.minutes}:${target.seconds}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The ratio is clamped to 0..1. Running past the target keeps the bar full, and a zero
            // or negative target shows an empty bar instead of dividing by it. For example, 45
            // minutes against 60 gives 0.75.
            LinearProgressIndicator(
                progress = {
                    if (targetDurationMillis > 0) (elapsedTime.toFloat() / targetDurationMillis).coerceIn(0f, 1f) else 0f
                },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                "Earned: ${formatCurrency(earnings)}",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.md)
            ) {
                // Only one of Pause or Start/Resume is shown, chosen by isRunning, so the two
                // callbacks never appear together.
                if (isRunning) {
                    OutlinedButton(onClick = onPause, modifier = Modifier.weight(1f)) { Text("Pause") }
                } else {
                    OutlinedButton(onClick = onStart, modifier = Modifier.weight(1f)) {
                        // Any elapsed time above zero turns Start into Resume, so a paused timer
                        // reads Resume.
                        Text(if (elapsedTime > 0) "Resume" else "Start")
                    }
                }
                // Whole minutes are truncated, not rounded: 119,999 ms reports 1, and anything
                // under a minute reports 0. Complete stays enabled whether or not the clock is
                // running.
                Button(onClick = { onComplete(elapsedTime / 60_000L) }, modifier = Modifier.weight(1f)) {
                    Text("Complete")
                }
            }
        }
    }
}
