package com.galtenor.utils

/**
 * Formats an amount in rupees with two decimals, e.g. 1234.5 gives "₹1,234.50". A value of an
 * extension function type, so it is called both as `formatCurrency(x)` and `x.formatCurrency()`.
 */
val formatCurrency: Double.() -> String = { "\u20b9" + String.format("%,.2f", this) }
