// Stand-in for the Firebase SDK (in-memory / local folder), not the real service.
package com.google.firebase

import java.util.Date

/** A point in time with nanosecond precision, as Firestore stores it. */
class Timestamp(val seconds: Long, val nanoseconds: Int) : Comparable<Timestamp> {
    /**
     * Only nanoseconds are checked; Firebase's Timestamp also rejects seconds outside the years 1
     * to 9999.
     */
    init {
        require(nanoseconds in 0..999_999_999) { "Timestamp nanoseconds out of range: $nanoseconds" }
    }

    constructor(date: Date) : this(date.time.floorDiv(1000L), (date.time.mod(1000L) * 1_000_000).toInt())

    fun toDate(): Date = Date(seconds * 1000 + nanoseconds / 1_000_000)

    override fun compareTo(other: Timestamp): Int =
        if (seconds != other.seconds) seconds.compareTo(other.seconds) else nanoseconds.compareTo(other.nanoseconds)

    override fun equals(other: Any?): Boolean =
        other is Timestamp && other.seconds == seconds && other.nanoseconds == nanoseconds

    override fun hashCode(): Int = 31 * seconds.hashCode() + nanoseconds

    override fun toString(): String = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"

    companion object {
        @JvmStatic
        fun now(): Timestamp = Timestamp(Date())
    }
}
