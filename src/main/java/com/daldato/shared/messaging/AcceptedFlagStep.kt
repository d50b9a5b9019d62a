/*
 * Validates an incoming body against its envelope and records the acceptance verdict in a
 * caller-supplied boolean ref.
 */
package com.daldato.shared.messaging

import kotlin.jvm.internal.Ref

internal class AcceptedFlagStep(
    private val accepted: Ref.BooleanRef,
    private val messenger: EncryptedMessenger,
    private val envelope: EncryptedEnvelope,
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        // Each call overwrites the flag with the newest verdict.
        accepted.element = messenger.acceptIncoming(envelope, messenger.validateBody(envelope, bytes))
    }
}
