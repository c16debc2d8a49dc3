/*
 * Renders a date-range icon button that opens a DatePickerDialog supplied by the caller whenever
 * it is tapped.
 */
package com.galtenor.ui.main.profile

import android.app.DatePickerDialog
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class DatePickerButton(private val dialog: DatePickerDialog) {
    @Composable
    operator fun invoke() {
        // The same dialog is reused on every tap, so its initial date and listener come from
        // whoever built it.
        IconButton(
            onClick = { dialog.show() }
        ) {
            Icon(Icons.Default.DateRange, contentDescription = "Select date")
        }
    }
}
