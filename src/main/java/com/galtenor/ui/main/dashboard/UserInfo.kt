/*
 * Basic user details; portfolio value defaults to null when not supplied.
 */
package com.galtenor.ui.main.dashboard

data class UserInfo(
    val name: String,
    val email: String,
    val portfolioValue: Double? = null
)
