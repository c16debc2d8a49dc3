/*
 * Shows a floating add button that opens a dropdown of six activity types and forwards the user's
 * pick to one of six caller-supplied callbacks. The only state is a local open/closed flag: the
 * button sets it, and a dismissal or any item tap clears it. The composable keeps no record of
 * which type was chosen, so the caller decides what each choice leads to.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each callback takes no argument and fires once per tap on its own item. No item shares a
 * callback with another, so reordering the items needs no other change.
 */
@Composable
fun ActivityTypeSelectionMenu(
    onRegularSelected: () -> Unit,
    onBonusSelected: () -> Unit,
    onJackpotSelected: () -> Unit,
    onRealityIncomeSelected: () -> Unit,
    onGratitudeSelected: () -> Unit,
    onInvestmentAffirmationSelected: () -> Unit
) {
    // remember keeps the flag across recompositions; a plain local would reset to false on every
    // recomposition and the menu could never stay open.
    var expanded by remember { mutableStateOf(false) }
    
    // The Box gives the DropdownMenu a parent to anchor to, so the popup opens at the button
    // rather than elsewhere on screen.
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The click only ever sets the flag to true and never toggles it, so closing is left to
        // onDismissRequest or an item tap.
        FloatingActionButton(
            onClick = { expanded = true },
            containerColor = MaterialTheme.colorScheme.primary
        ) {
            // The button has no visible text, so this description is the label accessibility
            // services read.
            Icon(Icons.Default.Add, contentDescription = "Add activity")
        }
        
        // Each item closes the menu before notifying the caller
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.widthIn(max = 280.dp)
        ) {
            // Leading icons pass a null description because they are decorative; the text beside
            // each one already names the item.
            DropdownMenuItem(
                text = { Text("Regular") },
                onClick = { 
                    expanded = false
                    onRegularSelected()
                },
                leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) }
            )
            
            DropdownMenuItem(
                text = { Text("Bonus") },
                onClick = { 
                    expanded = false
                    onBonusSelected()
                },
                leadingIcon = { Icon(Icons.Default.Star, contentDescription = null) }
            )
            
            DropdownMenuItem(
                text = { Text("Jackpot") },
                onClick = { 
                    expanded = false
                    onJackpotSelected()
                },
                leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = null) }
            )
            
            DropdownMenuItem(
                text = { Text("Reality Income") },
                onClick = { 
                    expanded = false
                    onRealityIncomeSelected()
                },
                leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) }
            )
            
            DropdownMenuItem(
                text = { Text("Gratitude") },
                onClick = { 
                    expanded = false
                    onGratitudeSelected()
                },
                leadingIcon = { Icon(Icons.Default.ThumbUp, contentDescription = null) }
            )
            
            // Items appear top to bottom in the order they are written here.
            DropdownMenuItem(
                text = { Text("Investment Affirmation") },
                onClick = { 
                    expanded = false
                    onInvestmentAffirmationSelected()
                },
                leadingIcon = { Icon(Icons.Default.Favorite, contentDescription = null) }
            )
        }
    }
}
