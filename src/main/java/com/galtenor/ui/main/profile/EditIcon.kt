/*
 * Draws the toggle icon for an edit mode whose flag lives in a MutableState owned by the caller.
 */
package com.galtenor.ui.main.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Shows a cancel icon while editing, otherwise an edit icon
internal class EditIcon(private val isEditing: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Reading isEditing.value here makes the icon recompose whenever the flag changes
        // elsewhere. It has no click handler, so the toggle must come from an enclosing button.
        Icon(
            imageVector = if (isEditing.value) Icons.Default.Close else Icons.Default.Edit,
            contentDescription = if (isEditing.value) "Cancel" else "Edit"
        )
    }
}
