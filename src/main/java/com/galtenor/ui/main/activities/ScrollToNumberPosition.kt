/*
 * Animates a ScrollState to the pixel offset of a number's row, assuming all rows share one
 * height.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

private suspend fun scrollToNumberPosition(
    density: Density,
    number: Int,
    range: IntRange,
    scrollState: ScrollState,
    itemHeight: Dp
) {
    val itemHeightPx = with(density) { itemHeight.toPx() }
    // Range 5..20, number 8, 40px rows gives (8-5)*40 = 120.
    val targetPosition = ((number - range.first) * itemHeightPx).toInt()
    scrollState.animateScrollTo(targetPosition)
}
