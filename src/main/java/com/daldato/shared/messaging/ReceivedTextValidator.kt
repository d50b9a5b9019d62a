/*
 * Validates an incoming body, then throws IllegalStateException "Message expired" when
 * acceptIncoming rejects the validated result.
 */
package com.daldato.shared.messaging

internal class ReceivedTextValidator(
    private val messenger: EncryptedMessenger,
    private val envelope: EncryptedEnvelope,
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        check(messenger.acceptIncoming(envelope, messenger.validateBody(envelope, bytes))) { "Message expired" }
    }
}
