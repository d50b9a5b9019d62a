/*
 * Acceptance check that accepts every envelope, whatever its expiry, including null.
 */
package com.daldato.shared.messaging

internal object DefaultAcceptIncoming : (EncryptedEnvelope, Long?) -> Boolean {
    override fun invoke(envelope: EncryptedEnvelope, expiresAtMillis: Long?): Boolean = true
}
