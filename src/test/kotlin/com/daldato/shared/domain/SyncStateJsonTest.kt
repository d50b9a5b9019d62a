/*
 * Encodes a sync state with the default Json setup and decodes it again. The vector clock, keyed
 * by DeviceId, must appear as a plain JSON object keyed by the id strings, and both the clock and
 * the pending operations must survive the round trip.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SyncStateJsonTest {
    @Test
    fun vectorClockKeyedByDeviceSurvivesJson() {
        val state = SyncState(
            deviceId = DeviceId("d1"),
            conversationId = ConversationId("c1"),
            merkleRoot = byteArrayOf(1, 2),
            vectorClock = mapOf(DeviceId("d1") to 3L, DeviceId("d2") to 7L),
            lastSyncedAt = Instant.fromEpochMilliseconds(1_000),
            pendingOperations = listOf(
                SyncOperation("op1", SyncOpType.INSERT, "m1", null, Instant.fromEpochMilliseconds(5), setOf(DeviceId("d2"))),
            ),
        )
        val text = Json.encodeToString(SyncState.serializer(), state)
        // The exact substring fixes both the key form and the entry order: d1 to 3, then d2 to 7.
        assertTrue("\"vectorClock\":{\"d1\":3,\"d2\":7}" in text, text)
        val back = Json.decodeFromString(SyncState.serializer(), text)
        assertEquals(state.vectorClock, back.vectorClock)
        assertEquals(state.pendingOperations, back.pendingOperations)
    }
}
