/*
 * Holds a time split into hours, minutes and seconds, each as text.
 */
package com.galtenor.ui.main.activities

data class TimeDisplay(
    val hours: String,
    val minutes: String,
    val seconds: String
)
