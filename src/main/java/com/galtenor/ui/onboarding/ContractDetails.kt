/*
 * Renders the signing page's contract text from a User that may be null, with fallbacks so the
 * text can show before the user has loaded, and renders the text of the error card.
 * ContractDetails only reads its arguments: the date parts come already formatted from the caller
 * and are dropped into the sentences as they are.
 */
package com.galtenor.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtenor.data.models.User
import com.galtenor.utils.formatCurrency

/**
 * The contract text: the user's name, target income and SIP figures, and the date. formattedYear
 * is the two-digit year written after "20". Until the user has loaded, the figures read 0.
 */
@Composable
fun ContractDetails(
    formattedDate: String,
    formattedMonth: String,
    formattedYear: String,
    currentDate: String,
    userData: User?
) {
    // A null user and a blank name both fall back to "the member", so the opening sentence, the
    // Name row and the closing sentence always name the same person.
    val name = userData?.name?.takeIf { it.isNotBlank() } ?: "the member"
    // This value only labels the target income row, e.g. "Target Income (monthly):" while no
    // frequency is known.
    val frequency = userData?.incomeFrequency ?: "monthly"
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = "Loan Contract",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "This contract is made on the $formattedDate day of $formattedMonth, 20$formattedYear " +
                "between GalteNor and $name.",
            style = MaterialTheme.typography.bodyMedium
        )
        DetailRow("Name:", name)
        // Each amount falls back to 0.0 before formatting, so a missing user or figure shows
        // "₹0.00" instead of an empty row.
        DetailRow("Target Income ($frequency):", (userData?.targetIncome ?: 0.0).formatCurrency())
        DetailRow("SIP Target:", (userData?.sipTarget ?: 0.0).formatCurrency())
        DetailRow("Hourly SIP Payout:", (userData?.hourlySipPayout ?: 0.0).formatCurrency())
        Text(
            text = "$name agrees to build the SIP target above through self-investment activities, " +
                "and GalteNor follows the progress with the hourly SIP payout. Signed on $currentDate.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * The text of the error card, in the card's content colour.
 */
@Composable
fun ErrorMessageContent(errorMessage: String) {
    Text(
        text = errorMessage,
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodyMedium
    )
}
