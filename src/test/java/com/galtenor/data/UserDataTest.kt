/*
 * Tests the user document as stored in Firestore. The document is written and read through
 * UserRepository and then inspected raw through the users collection, so the test sees the stored
 * form. Name, email, mobile and dateOfBirth must be unreadable at rest. Flags and incomes stay
 * plain, and reads and the log must never expose plain personal values. The second test seeds a
 * legacy-shaped document and checks that UserDataMigration normalises it once and reports whether
 * it changed anything.
 */
package com.galtenor.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import com.galtenor.utils.DataEncryption
import com.galtenor.utils.UserDataMigration
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

/** The user document at rest (encrypted personal fields) and its migration. */
@RunWith(AndroidJUnit4::class)
class UserDataTest {
    /**
     * The Robolectric application context that both UserRepository.create and DataEncryption need.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A direct collection handle, used to read the stored fields without the repository's
     * decryption.
     */
    private val users = FirebaseFirestore.getInstance().collection("users")

    @Test
    fun personalFieldsAreStoredEncryptedAndReadBackPlain() = runBlocking {
        val repository = UserRepository.create(context)
        val id = "enc-${UUID.randomUUID()}"
        repository.createUser(
            User(id = id, name = "Ana", email = "ana@example.com", mobile = "555", hasCompletedOnboarding = true, targetIncome = 2000.0)
        ).getOrThrow()

        val raw = users.document(id).get().await().data!!
        // The stored string must not even contain the plain value, so the field is not just
        // wrapped or prefixed.
        listOf("name" to "Ana", "email" to "ana@example.com", "mobile" to "555").forEach { (field, plain) ->
            assertFalse(field, (raw[field] as String).contains(plain))
        }
        assertEquals(true, raw["hasCompletedOnboarding"]) // flags stay plain for the migration
        assertEquals(false, raw["hasSetupSISRates"])
        // Numeric incomes are stored as plain numbers too.
        assertEquals(2000.0, raw["targetIncome"])

        // Updates pass through the same encryption as creation, as the next line checks for the
        // new mobile.
        repository.updateUser(id, mapOf("mobile" to "777", "dateOfBirth" to "1990-05-01")).getOrThrow()
        assertNotEquals("777", users.document(id).get().await().getString("mobile"))
        val user = repository.getUser(id).getOrThrow()!!
        // Nor do the plain values reach the log, on the update or the read.
        assertTrue(ShadowLog.getLogs().none { log -> listOf("777", "1990-05-01", "ana@example.com").any { it in log.msg } })
        // Reading through the repository decrypts every personal field, including those added by
        // the update.
        assertEquals(listOf("Ana", "ana@example.com", "777", "1990-05-01"), listOf(user.name, user.email, user.mobile, user.dateOfBirth))
        assertTrue(user.hasCompletedOnboarding)

        // Round trip, a value never encrypted reads back as it is, a damaged one cannot be read.
        val encryption = DataEncryption(context)
        // The map mixes strings with a boolean and a double, so the round trip also checks that
        // non-string values come back with their type.
        val data = mapOf("name" to "Zoë", "email" to "z@example.com", "hasSetupSISRates" to false, "sipTarget" to 8000.0)
        assertEquals(data, encryption.decryptUserData(encryption.encryptUserData(data)))
        assertEquals(mapOf("name" to "Plain"), encryption.decryptUserData(mapOf("name" to "Plain")))
        // Replacing the last four characters with a different four guarantees a change, whatever
        // the value ended in. The whole decrypted map is then null, not a map missing one field.
        val damaged = (raw["name"] as String).let { it.dropLast(4) + if (it.endsWith("AAAA")) "BBBB" else "AAAA" }
        assertNull(encryption.decryptUserData(raw + ("name" to damaged)))
    }

    @Test
    fun migrationFixesFlagsNameAndHyphenatedRatesOnce() = runBlocking {
        // With no signed-in user, the migration works from the id it is given alone.
        FirebaseAuth.getInstance().signOut()
        val id = "mig-${UUID.randomUUID()}"
        // The legacy shape has fullName instead of name, flags stored as the string "TRUE" and the
        // number 0, and hyphenated rate keys.
        users.document(id).set(
            mapOf(
                "fullName" to "Old Name", "hasCompletedOnboarding" to "TRUE", "hasSetupSISRates" to 0,
                "sisRates" to mapOf("regular-hourly" to 10, "bonus-fixed" to 5.5)
            )
        ).await()

        // The result is true because the document was rewritten.
        assertTrue(UserDataMigration.migrateUserDocument(id))
        val migrated = users.document(id).get().await().data!!
        // name is filled from fullName.
        assertEquals("Old Name", migrated["name"])
        // "TRUE" becomes true regardless of case, and 0 becomes false, both stored as booleans.
        assertEquals(true, migrated["hasCompletedOnboarding"])
        assertEquals(false, migrated["hasSetupSISRates"])
        // All six camelCase keys are written: the integer 10 becomes 10.0 and every rate not
        // present becomes 0.0.
        assertEquals(
            mapOf(
                "regularHourly" to 10.0, "regularFixed" to 0.0, "bonusHourly" to 0.0,
                "bonusFixed" to 5.5, "jackpotHourly" to 0.0, "jackpotFixed" to 0.0
            ),
            migrated["sisRates"]
        )
        // The migration stamps updatedAt as a string.
        assertTrue(migrated["updatedAt"] is String)

        assertFalse(UserDataMigration.migrateUserDocument(id)) // already up to date
        // A document that does not exist is also reported as false.
        assertFalse(UserDataMigration.migrateUserDocument("mig-missing-${UUID.randomUUID()}"))

        // Read through the repository, the migrated plain name comes back as it is.
        assertEquals("Old Name", UserRepository.create(context).getUser(id).getOrThrow()!!.name)
    }
}
