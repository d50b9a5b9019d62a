/*
 * Records a new local delta: advances the logical clock, signs a serialized statement of its
 * fields, and stores the operation as current winner for its entity and as pending projection.
 */
package com.daldato.shared.services

import java.util.UUID
import kotlin.math.max
import kotlinx.serialization.encodeToString

internal class DeltaSyncServiceRecordOperation(
    private val service: DeltaSyncService,
    private val kind: DeltaKind,
    private val entityId: String,
    private val payload: ByteArray,
) : (LocalServiceState) -> DeltaOperation {
    override fun invoke(s: LocalServiceState): DeltaOperation {
        // Takes the larger of the stored clock and current time, plus one, so it rises even if
        // time falls back: clock 500, now 480, gives 501.
        s.clock = Math.addExact(max(s.clock, service.now().toLong()), 1L)
        val id = UUID.randomUUID().toString()
        val statement = DeltaStatement(
            id = id,
            origin = service.crypto.deviceId,
            clock = s.clock,
            kind = kind,
            entityId = entityId,
            payload = payload,
        )
        val operation = DeltaOperation(
            id,
            service.crypto.deviceId,
            s.clock,
            kind,
            entityId,
            payload.copyOf(),
            service.crypto.signLifecycleStatement(serviceJson.encodeToString(statement).encodeToByteArray()),
        )
        s.operations[operation.id] = operation
        s.winners["${operation.kind}:${operation.entityId}"] = operation
        s.pendingProjections += operation.id
        return operation
    }
}
