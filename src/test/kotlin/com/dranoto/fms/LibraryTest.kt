/*
 * Checks two library helpers on the plain JVM, without Robolectric. UuidSerializer is
 * round-tripped through kotlinx Json, and enumEntries is built from Frequency arrays.
 */
package com.dranoto.fms

import app.enums.enumEntries
import app.recurrence.Frequency
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import serializers.UuidSerializer
import java.util.UUID

class LibraryTest {
    @Test
    fun uuidSerializerRoundTripsItsTextAndFailsOnBadText() {
        val uuid = UUID.fromString("5c08a06a-d2d0-410c-85ce-08f95613b9a0")
        val json = Json.encodeToString(UuidSerializer, uuid)
        // A UUID encodes as a JSON string of its text.
        assertEquals("\"5c08a06a-d2d0-410c-85ce-08f95613b9a0\"", json)
        assertEquals(uuid, Json.decodeFromString(UuidSerializer, json))
        // Text that is not a UUID makes decoding throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Json.decodeFromString(UuidSerializer, "\"not-a-uuid\"") }
    }

    @Test
    fun enumEntriesFindEntriesByOrdinalAndRejectForeignOnes() {
        val all = enumEntries(Frequency.values())
        assertEquals(Frequency.values().toList(), all)
        assertTrue(Frequency.DAILY in all)
        // DAILY is found at index 3 from either end.
        assertEquals(3, all.indexOf(Frequency.DAILY))
        assertEquals(3, all.lastIndexOf(Frequency.DAILY))

        val some = enumEntries(arrayOf(Frequency.MONTHLY, Frequency.YEARLY))
        // These assertions show that lookups go by ordinal. An entry is found only at the index
        // equal to its ordinal, so MONTHLY and YEARLY at indices 0 and 1 are not found.
        assertFalse(Frequency.MONTHLY in some)
        assertEquals(-1, some.indexOf(Frequency.YEARLY))
        assertEquals(-1, some.indexOf(Frequency.DAILY))
        assertFalse(Frequency.SECONDLY in some)
        // The list has two entries, so index 2 is out of range.
        assertThrows(IndexOutOfBoundsException::class.java) { some[2] }
    }
}
