/*
 * Six dp constants, each a multiple of 4, from 4 (xs) to 48 (xxl).
 */
package com.galtenor.ui.theme

import androidx.compose.ui.unit.dp

object Spacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 32.dp
    val xxl = 48.dp
}
