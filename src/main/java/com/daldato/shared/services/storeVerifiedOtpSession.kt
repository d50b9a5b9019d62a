/*
 * Stores a one-time-code credential in the slot that credential() reads back.
 */
package com.daldato.shared.services

internal suspend fun HttpIdentityBackend.storeVerifiedOtpSession(protectedBytes: ByteArray) {
    credentials.put("authenticated-device-session-v1", protectedBytes)
}
