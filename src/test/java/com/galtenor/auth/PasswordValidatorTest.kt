/*
 * Checks PasswordValidator's six rules: at least eight characters, an uppercase letter, a
 * lowercase letter, a number, a special character and no spaces. Each failing case breaks exactly
 * one rule, so its issue list holds only that rule's message.
 */
package com.galtenor.auth

import com.galtenor.utils.PasswordValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordValidatorTest {

    private fun issues(password: String) = PasswordValidator.validatePassword(password).issues

    @Test
    fun passwordMustMeetEveryRule() {
        // Exactly eight characters with every kind of character passes.
        val valid = PasswordValidator.validatePassword("Abcdef1!")
        assertTrue(valid.isValid)
        assertEquals(emptyList<String>(), valid.issues)

        // Each missing kind of character is its own issue.
        assertEquals(listOf("At least 8 characters"), issues("Abcde1!"))
        assertEquals(listOf("At least one uppercase letter"), issues("abcdef1!"))
        assertEquals(listOf("At least one lowercase letter"), issues("ABCDEF1!"))
        assertEquals(listOf("At least one number"), issues("Abcdefg!"))
        assertEquals(listOf("At least one special character"), issues("Abcdefg1"))
        assertEquals(listOf("No spaces"), issues("Abc def1!"))

        // An empty password lists every rule it breaks at once.
        val empty = PasswordValidator.validatePassword("")
        assertFalse(empty.isValid)
        // Empty text breaks every rule but the one against spaces: six rules less one gives 5.
        assertEquals(5, empty.issues.size)
    }
}
