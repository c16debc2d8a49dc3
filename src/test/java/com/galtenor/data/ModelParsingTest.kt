/*
 * Tests Activity.fromDocument and User.fromDocument on real Firestore snapshots. Each case writes
 * a document under a new random id, reads it back and parses the snapshot. The cases cover how
 * stored types are coerced: integers to Long or Double, and lowercase names to enums. They also
 * cover the fallbacks for unknown or malformed values and for absent documents. Activity and User
 * differ on one point: User parses numbers and flags stored as strings, while Activity drops
 * string numbers.
 */
package com.galtenor.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.SISRates
import com.galtenor.data.models.User
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Activity.fromDocument and User.fromDocument on documents stored in the Firestore stand-in. */
@RunWith(AndroidJUnit4::class)
class ModelParsingTest {

    /**
     * The model parsers are plain functions, so runBlocking bridges to the Firestore tasks. With
     * null fields nothing is written, and the get returns a snapshot of a document that does not
     * exist.
     */
    private fun stored(collection: String, fields: Map<String, Any>?): DocumentSnapshot = runBlocking {
        // A random document id keeps each read independent of earlier writes in the same
        // collection.
        val ref = FirebaseFirestore.getInstance().collection(collection).document("parse-${UUID.randomUUID()}")
        if (fields != null) ref.set(fields).await()
        ref.get().await()
    }

    @Test
    fun activityFromDocumentReadsGoodAndOddDocuments() {
        val doc = stored(
            "activities",
            mapOf(
                "userId" to "u1", "title" to "Big goal", "type" to "jackpot", "status" to "completed",
                "duration" to 90, "targetAmount" to 500, "earnedAmount" to 750.5,
                "milestones" to listOf(mapOf("title" to "Step", "completed" to true))
            )
        )
        // The id comes from the snapshot, not from a stored field.
        val good = Activity.fromDocument(doc)!!
        assertEquals(doc.id, good.id)
        // The stored lowercase "jackpot" and "completed" map to the enum constants, and
        // "reality_income" maps to REALITY_INCOME in the same way.
        assertEquals(ActivityType.JACKPOT, good.type)
        assertEquals(ActivityStatus.COMPLETED, good.status)
        // The Int 90 comes back as the Long 90.
        assertEquals(90L, good.duration)
        // The integer 500 is widened to 500.0, so integer and decimal amounts read alike.
        assertEquals(500.0, good.targetAmount!!, 0.0)
        assertEquals(750.5, good.earnedAmount!!, 0.0)
        assertEquals("Step", good.milestones.single().title)
        assertTrue(good.milestones.single().completed)

        // Unknown type and status fall back; numbers stored as strings are not numbers here.
        val odd = Activity.fromDocument(
            stored("activities", mapOf("type" to "foo", "status" to "later", "duration" to "90", "targetAmount" to "12.5"))
        )!!
        // An unrecognised type becomes REGULAR and an unrecognised status becomes PENDING, rather
        // than rejecting the document.
        assertEquals(ActivityType.REGULAR, odd.type)
        assertEquals(ActivityStatus.PENDING, odd.status)
        assertNull(odd.duration)
        assertNull(odd.targetAmount)
        assertEquals(
            ActivityType.REALITY_INCOME,
            Activity.fromDocument(stored("activities", mapOf("type" to "reality_income")))!!.type
        )

        // A milestone that is not a map drops the activity; a missing document gives null.
        assertNull(Activity.fromDocument(stored("activities", mapOf("milestones" to listOf("not a map")))))
        assertNull(Activity.fromDocument(stored("activities", null)))
    }

    @Test
    fun userFromDocumentReadsFallbacksStringNumbersAndHyphenatedRates() {
        // Expected rates, by key: regularHourly 12 beats regular-hourly 10, regular-fixed gives 3,
        // bonus-hourly 4.5, bonus-fixed 50, jackpot-hourly "x" gives 0.0, and the absent
        // jackpot-fixed gives 0.0.
        val user = User.fromDocument(
            stored(
                "users",
                mapOf(
                    "name" to "", "fullName" to "Ana Full", "email" to "ana@example.com", "phone" to "555",
                    "dob" to "2000-01-31", "hasCompletedOnboarding" to "true", "hasSetupSISRates" to 1,
                    "currentIncome" to "1500.5", "targetIncome" to 2000, "incomeFrequency" to "monthly",
                    "sisRates" to mapOf(
                        "regular-hourly" to 10, "regularHourly" to 12, "regular-fixed" to 3,
                        "bonus-hourly" to 4.5, "bonus-fixed" to 50, "jackpot-hourly" to "x"
                    )
                )
            )
        )!!
        // The empty name gives way to fullName.
        assertEquals("Ana Full", user.name)
        // The stored keys phone and dob fill mobile and dateOfBirth.
        assertEquals("555", user.mobile)
        assertEquals("2000-01-31", user.dateOfBirth)
        // The string "true" and the number 1 both read as true for the onboarding flags.
        assertTrue(user.hasCompletedOnboarding)
        assertTrue(user.hasSetupSISRates)
        // Unlike Activity, User parses a numeric string, so "1500.5" becomes 1500.5.
        assertEquals(1500.5, user.currentIncome!!, 0.0)
        assertEquals(2000.0, user.targetIncome!!, 0.0)
        // camelCase wins over the hyphenated key; a non-numeric or absent rate is 0.0
        assertEquals(SISRates(12.0, 3.0, 4.5, 50.0, 0.0, 0.0), user.sisRates)

        // displayName is another source for the name when name is absent.
        val sparse = User.fromDocument(
            stored("users", mapOf("displayName" to "Bo", "currentIncome" to "abc", "hasCompletedOnboarding" to "yes"))
        )!!
        assertEquals("Bo", sparse.name)
        // A string that is not a number gives null, not 0.
        assertNull(sparse.currentIncome)
        // Only a true-like value sets the flag, and "yes" reads as false.
        assertFalse(sparse.hasCompletedOnboarding)
        // With no sisRates map at all, the rates are null rather than all zero.
        assertNull(sparse.sisRates)
        // A document that was never written gives null.
        assertNull(User.fromDocument(stored("users", null)))
    }
}
