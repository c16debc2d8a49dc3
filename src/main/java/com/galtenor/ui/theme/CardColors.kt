package com.galtenor.ui.theme

import androidx.compose.ui.graphics.Color
import com.galtenor.data.models.ActivityType

// Modern card color palette for the app
object CardColors {
    // Primary card colors
    // These are the primary brand colors used across cards
    val cardTeal = primary                  // #069494
    val cardGreen = secondary               // #6BBF8F
    val cardCoral = accent                  // #FF6F61
    val cardBlue = Color(0xFF4A90E2)        // Reality Income
    val cardPurple = Color(0xFF9B59B6)      // Gratitude
    val cardOrange = Color(0xFFF39C12)      // Investment Affirmations
    
    // Additional colors
    val cardLavender = Color(0xFFC4C4FF)    // Muted lavender
    val cardGray = Color(0xFF6B7280)        // Neutral gray
    val cardLightGray = Color(0xFFE5E5EA)   // Very light
    val cardWhite = surface                 // #FFFFFF (use surface from theme)
    
    // Light variants of the main colors
    val cardTealLight = Color(0xFFE0F7F7)   // Light teal tint
    val cardGreenLight = Color(0xFFE8F5ED)  // Light green tint
    val cardCoralLight = Color(0xFFFFE8E6)  // Light coral tint
    val cardBlueLight = Color(0xFFE8F2FA)   // Light blue tint
    val cardPurpleLight = Color(0xFFF3E8F5) // Light purple tint
    val cardOrangeLight = Color(0xFFFFF4E6) // Light orange tint
    
    // Function to get color for activity type
    fun getColorForActivityType(type: ActivityType): Color {
        // The when is exhaustive over the enum, so a new ActivityType will not compile until it is
        // mapped here.
        return when (type) {
            ActivityType.REGULAR -> cardTeal              // Primary teal
            ActivityType.BONUS -> cardCoral               // Coral accent
            ActivityType.JACKPOT -> cardGreen             // Success green
            ActivityType.REALITY_INCOME -> cardBlue       // Blue for income
            ActivityType.GRATITUDE -> cardPurple          // Purple for gratitude
            ActivityType.INVESTMENT_AFFIRMATION -> cardOrange // Orange for affirmations
        }
    }
    
    // Function to get color for category
    fun getColorForCategory(category: String?): Color {
        return if (category == null) {
            cardTeal // Default
        } else {
            // Use modern card palette based on category hash
            val colors = listOf(cardTeal, cardGreen, cardCoral, cardBlue, cardPurple, cardOrange, 
                               cardTealLight, cardGreenLight, cardCoralLight, cardBlueLight)
            // The remainder is taken before abs, so it stays within -9..9 and abs cannot overflow.
            // For example, a hash of -23 gives -3, then index 3, cardBlue. The same category
            // string always gets the same color.
            val index = kotlin.math.abs(category.hashCode() % colors.size)
            colors[index]
        }
    }
    
    // Function to get a color for grid items based on index
    fun getColorForIndex(index: Int): Color {
        val colors = listOf(cardTeal, cardGreen, cardCoral, cardBlue, cardPurple, cardOrange,
                           cardTealLight, cardGreenLight, cardCoralLight, cardBlueLight)
        // Expects index >= 0, because a negative remainder cannot index the list. For example, 12
        // gives 12 % 10 = 2, cardCoral, so colors repeat every ten items.
        return colors[index % colors.size]
    }
    
    // Function to get text color with proper contrast
    fun getTextColorForCard(cardColor: Color): Color {
        // Saturated and gray card colors get white text, everything else gets textPrimary
        return when (cardColor) {
            cardTeal, cardGreen, cardCoral, cardBlue, cardPurple, cardOrange -> Color.White
            cardGray -> Color.White // Dark colors get white text
            cardLavender, cardTealLight, cardGreenLight, cardCoralLight, 
            cardBlueLight, cardPurpleLight, cardOrangeLight, cardLightGray, cardWhite -> textPrimary
            else -> textPrimary // Default to textPrimary (dark) for unknown colors
        }
    }
    
    // Get all primary brand colors (for iteration)
    fun getAllPrimaryColors(): List<Color> {
        return listOf(cardTeal, cardGreen, cardCoral, cardBlue, cardPurple, cardOrange)
    }
    
    // Get all light variant colors (for card backgrounds)
    fun getAllLightColors(): List<Color> {
        // Includes cardWhite but leaves out cardLavender and cardLightGray.
        return listOf(cardTealLight, cardGreenLight, cardCoralLight, 
                     cardBlueLight, cardPurpleLight, cardOrangeLight, cardWhite)
    }
}
