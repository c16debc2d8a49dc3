/*
 * Six rates, hourly and fixed for regular, bonus and jackpot, all defaulting to zero.
 */
package com.galtenor.data.models

data class SISRates(
    val regularHourly: Double = 0.0,
    val regularFixed: Double = 0.0,
    val bonusHourly: Double = 0.0,
    val bonusFixed: Double = 0.0,
    val jackpotHourly: Double = 0.0,
    val jackpotFixed: Double = 0.0
)
