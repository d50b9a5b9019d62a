/*
 * Decodes received plaintext bytes as JSON into a SyncFrame and passes it, with the envelope it
 * came in, to the service's frame validation; any decode failure becomes IllegalArgumentException.
 */
package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope

internal class DeltaSyncServiceReceivePlaintext(
    private val service: DeltaSyncService,
    private val envelope: EncryptedEnvelope,
) : (ByteArray) -> Unit {
    override fun invoke(it: ByteArray) {
        val frame = try {
            serviceJson.decodeFromString<SyncFrame>(it.decodeToString())
        } catch (cause: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        }
        service.validateFrame(frame, envelope)
    }
}
