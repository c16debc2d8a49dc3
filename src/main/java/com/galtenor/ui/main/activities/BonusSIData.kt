/*
 * Constant strings for the Bonus SI screen. Because they are const, each one is inlined wherever
 * it is used.
 */
package com.galtenor.ui.main.activities

/**
 * Fixed texts and defaults of the Bonus SI screen. The target amount is a string because it
 * fills a text field.
 */
object BonusSIData {
    const val EXERCISE_NAME = "Bonus SI"
    const val introDescription =
        "A Bonus SI rewards a special achievement: something beyond your daily routine that moved you closer to the life you want."
    const val introAssessmentText =
        "Think about what you achieved. If it took more than your usual effort, record it here and pay yourself the bonus."
    const val DEFAULT_CATEGORY = "Personal Growth & Learning"
    /**
     * The two-page form's amount field accepts only digits, and this default meets that rule.
     */
    const val DEFAULT_TARGET_AMOUNT = "5000"
}
