/*
 * Five dp constants, each a multiple of 4, from 4 (xs) to 28 (pill).
 */
package com.galtenor.ui.theme

import androidx.compose.ui.unit.dp

object BorderRadius {
    val xs = 4.dp
    val small = 8.dp
    val medium = 12.dp
    val large = 16.dp
    val pill = 28.dp
}
