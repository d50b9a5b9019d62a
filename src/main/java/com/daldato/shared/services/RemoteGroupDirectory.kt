/*
 * Serves group snapshots from an encrypted local cache while every write goes through a remote
 * backend. Reads delegate to a ProtectedGroupDirectory over the given storage, and direct publish
 * is refused, so only commit and refresh change the cache. commit caches what the backend
 * confirms, and refresh replays backend history until the cache matches the backend's current
 * snapshot. Snapshots count as equal only when their serviceJson encodings are byte-identical.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.RelayStatus

class RemoteGroupDirectory(
    private val backend: PrivateGroupBackend,
    storage: TransactionalSecureStorage,
) : GroupDirectory {
    private val cache = ProtectedGroupDirectory(storage)

    override fun get(id: String): GroupSnapshot? = cache.get(id)
    override fun atRevision(id: String, revision: Long): GroupSnapshot? = cache.atRevision(id, revision)
    override fun publish(snapshot: GroupSnapshot): Unit =
        throw UnsupportedOperationException("Authoritative commit required")
    override fun <T> withRevision(
        id: String,
        revision: Long,
        action: () -> T,
    ): T = cache.withRevision(id, revision, action)

    override suspend fun commit(snapshot: GroupSnapshot) {
        // getOrThrow rethrows the backend failure, so nothing is cached when the commit fails.
        val confirmed = backend.commitGroup(snapshot).getOrThrow()
        // The backend must confirm exactly the snapshot that was submitted.
        require(
            serviceJson.encodeToString(GroupSnapshot.serializer(), confirmed).encodeToByteArray().contentEquals(
                serviceJson.encodeToString(GroupSnapshot.serializer(), snapshot).encodeToByteArray(),
            )
        )
        val cached = cache.get(confirmed.id)
        // A missing cache entry compares unequal here, so the first commit for a group always
        // publishes.
        if (cached?.revision == confirmed.revision) {
            // Same revision already cached: it must be identical.
            require(
                serviceJson.encodeToString(GroupSnapshot.serializer(), cached).encodeToByteArray().contentEquals(
                    serviceJson.encodeToString(GroupSnapshot.serializer(), confirmed).encodeToByteArray(),
                )
            )
        } else {
            cache.publish(confirmed)
        }
    }

    override suspend fun refresh(id: String): GroupSnapshot {
        val authoritative = backend.getGroup(id).getOrThrow()
        var cached = cache.get(id)
        require(cached == null || authoritative.revision >= cached.revision)
        // Catch up one revision at a time from the backend's history.
        while ((cached?.revision ?: 0L) < authoritative.revision) {
            // Expects exactly one snapshot per call; for example, with the cache at 3 and the
            // backend at 5, it fetches history from 3, then from 4.
            val later = backend.groupHistory(id, cached?.revision ?: 0L).getOrThrow().single()
            cache.publish(later)
            cached = later
        }
        // Fails when the group is not cached and the backend reports revision 0 or less, because
        // the loop then never runs.
        val latest = checkNotNull(cached)
        require(
            serviceJson.encodeToString(GroupSnapshot.serializer(), latest).encodeToByteArray().contentEquals(
                serviceJson.encodeToString(GroupSnapshot.serializer(), authoritative).encodeToByteArray(),
            )
        )
        return latest
    }

    /**
     * Backend true maps to DELIVERED, and false to SENT.
     */
    override suspend fun submit(
        group: String,
        revision: Long,
        wire: ByteArray,
        transport: EncryptedTransport,
    ): RelayStatus = if (backend.submitGroup(group, revision, wire).getOrThrow()) RelayStatus.DELIVERED else RelayStatus.SENT
}
