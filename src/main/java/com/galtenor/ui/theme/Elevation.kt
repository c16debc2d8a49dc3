/*
 * Three dp constants, each double the last, from 2 (low) to 8 (high).
 */
package com.galtenor.ui.theme

import androidx.compose.ui.unit.dp

object Elevation {
    val low = 2.dp
    val medium = 4.dp
    val high = 8.dp
}
