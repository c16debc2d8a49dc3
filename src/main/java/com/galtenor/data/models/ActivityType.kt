/*
 * The kinds of activity; fromDocument maps unknown stored types to REGULAR.
 */
package com.galtenor.data.models

enum class ActivityType {
    REGULAR,
    BONUS,
    JACKPOT,
    REALITY_INCOME,
    GRATITUDE,
    INVESTMENT_AFFIRMATION
}
