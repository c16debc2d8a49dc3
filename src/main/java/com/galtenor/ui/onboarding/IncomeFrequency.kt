/*
 * Lists the two income periods, monthly and yearly, as plain constants.
 */
package com.galtenor.ui.onboarding

enum class IncomeFrequency {
    MONTHLY,
    YEARLY
}
