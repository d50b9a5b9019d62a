/*
 * Writes already-encoded session bytes to credentials under a fixed versioned key.
 */
package com.daldato.shared.services

internal suspend fun HttpIdentityBackend.enrollDevelopmentEncoded(encoded: ByteArray) {
    credentials.put("authenticated-device-session-v1", encoded)
}
