/*
 * Checks a password against six independent rules and returns the message of every failed rule
 * together with the verdict.
 */
package com.galtenor.utils

/**
 * Rules a password must meet before an account is created.
 * Every rule that fails adds one readable issue, so a caller can list them all at once.
 */
object PasswordValidator {

    const val MIN_LENGTH = 8

    /**
     * isValid is true only when issues is empty.
     */
    data class ValidationResult(
        val isValid: Boolean,
        val issues: List<String>
    )

    fun validatePassword(password: String): ValidationResult {
        val issues = mutableListOf<String>()
        if (password.length < MIN_LENGTH) {
            issues.add("At least $MIN_LENGTH characters")
        }
        /**
         * The checks do not stop at the first failure. For example, "abc def" fails the length,
         * uppercase, number, special character and spaces rules, giving five issues, because the
         * space does not count as special.
         */
        if (password.none { it.isUpperCase() }) {
            issues.add("At least one uppercase letter")
        }
        if (password.none { it.isLowerCase() }) {
            issues.add("At least one lowercase letter")
        }
        if (password.none { it.isDigit() }) {
            issues.add("At least one number")
        }
        // Anything that is neither a letter, a digit nor whitespace counts as a special character.
        if (password.none { !it.isLetterOrDigit() && !it.isWhitespace() }) {
            issues.add("At least one special character")
        }
        /**
         * Whitespace anywhere is its own issue, even though the length check counts it as a
         * character.
         */
        if (password.any { it.isWhitespace() }) {
            issues.add("No spaces")
        }
        return ValidationResult(isValid = issues.isEmpty(), issues = issues)
    }
}
