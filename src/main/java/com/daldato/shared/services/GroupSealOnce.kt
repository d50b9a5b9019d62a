package com.daldato.shared.services

/** Seals the body once under this device's distribution for the group. */
internal class GroupSealOnce(
    private val service: GroupMessagingService,
    private val g: GroupSnapshot,
    private val id: String,
    private val body: ByteArray,
) : () -> Pair<ByteArray, ByteArray> {
    /**
     * The sender distribution is always looked up for this device's own id, crypto.deviceId, and
     * sealGroupOnce's pair is returned unchanged.
     */
    override fun invoke(): Pair<ByteArray, ByteArray> =
        service.crypto.sealGroupOnce(service.distribution(g, service.crypto.deviceId), id, body)
}
