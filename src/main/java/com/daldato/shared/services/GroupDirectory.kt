/*
 * Stores and looks up group snapshots by id. The default methods fall back to publish, get or the
 * transport, so implementers must supply only publish, get and withRevision.
 */
package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.RelayStatus

interface GroupDirectory {
    fun publish(snapshot: GroupSnapshot)
    suspend fun commit(snapshot: GroupSnapshot) =
        publish(snapshot)
    fun get(id: String): GroupSnapshot?
    fun atRevision(id: String, revision: Long): GroupSnapshot? = get(id)?.takeIf {
        it.revision == revision
    }
    fun <T> withRevision(id: String, revision: Long, action: () -> T): T
    suspend fun refresh(id: String): GroupSnapshot? = get(id)
    suspend fun submit(
        group: String, revision: Long, wire: ByteArray,
        transport: EncryptedTransport
    ): RelayStatus = transport.submit(wire)
}
