/*
 * Runs validateBody on the bytes and discards its result, skipping any acceptIncoming check.
 */
package com.daldato.shared.messaging

internal class ValidateBodyStep(
    private val messenger: EncryptedMessenger,
    private val envelope: EncryptedEnvelope,
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        messenger.validateBody(envelope, bytes)
    }
}
