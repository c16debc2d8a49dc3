/*
 * Defines every navigation destination as a singleton subclass carrying its route pattern. Plain
 * destinations use a fixed route. CreateActivity and the three SI screens declare an optional
 * query argument in their pattern, and their createRoute fills it in or returns the bare route
 * when the argument is null. ActivityTracking takes its id as a required path segment instead.
 */
package com.galtenor.ui.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Welcome : Screen("welcome")
    object Login : Screen("login")
    object Register : Screen("register")
    object IncomeSetup : Screen("income_setup")
    object SIPCalculation : Screen("sip_calculation")
    object SISRateSetup : Screen("sis_rate_setup")
    object InvestmentAffirmation : Screen("investment_affirmation")
    object RealityIncome : Screen("reality_income")
    object Main : Screen("main")
    object Dashboard : Screen("dashboard")
    object CreateActivity : Screen("create_activity?activityType={activityType}") {
        /**
         * Passing "run" gives "create_activity?activityType=run"; passing null drops the query
         * entirely, so the argument stays unset on arrival.
         */
        fun createRoute(activityType: String? = null): String {
            return if (activityType != null) "create_activity?activityType=$activityType" else "create_activity"
        }
    }
    object History : Screen("history")
    object Notifications : Screen("notifications")
    object Gratitude : Screen("gratitude")
    object About : Screen("about")
    object Profile : Screen("profile")
    object RegularSI : Screen("regular_si?activityId={activityId}") {
        fun createRoute(activityId: String? = null): String {
            return if (activityId != null) "regular_si?activityId=$activityId" else "regular_si"
        }
    }
    object BonusSI : Screen("bonus_si?activityId={activityId}") {
        fun createRoute(activityId: String? = null): String {
            return if (activityId != null) "bonus_si?activityId=$activityId" else "bonus_si"
        }
    }
    object JackpotSI : Screen("jackpot_si?activityId={activityId}") {
        fun createRoute(activityId: String? = null): String {
            return if (activityId != null) "jackpot_si?activityId=$activityId" else "jackpot_si"
        }
    }
    object ContractSigning : Screen("contract_signing")
    object Activities : Screen("activities")
    object ForgotPassword : Screen("forgot_password")
    object ActivityTracking : Screen("activity_tracking/{activityId}") {
        /**
         * The id is mandatory here because it forms a path segment of the pattern rather than an
         * optional query.
         */
        fun createRoute(activityId: String): String {
            return "activity_tracking/$activityId"
        }
    }
}
