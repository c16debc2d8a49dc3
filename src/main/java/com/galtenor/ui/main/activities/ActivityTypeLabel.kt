/*
 * Renders a padded label naming an activity's type. Three known types map to fixed names in the
 * surface text color. Any other type shows its enum name in the on-primary color.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityType

@Composable
private fun ActivityTypeLabel(activity: Activity) {
    // The fallback lowercases the whole enum name and uppercases only its first character, so a
    // name like DAILY_WALK would read Daily_walk.
    val (text, color) = when (activity.type) {
        ActivityType.REALITY_INCOME -> Pair("Reality Income", MaterialTheme.colorScheme.onSurface)
        ActivityType.GRATITUDE -> Pair("Gratitude", MaterialTheme.colorScheme.onSurface)
        ActivityType.INVESTMENT_AFFIRMATION -> Pair("Investment/Affirmation", MaterialTheme.colorScheme.onSurface)
        else -> Pair(activity.type.name.lowercase().replaceFirstChar { it.uppercase() }, MaterialTheme.colorScheme.onPrimary)
    }
    
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = color,
        style = MaterialTheme.typography.labelMedium
    )
}
