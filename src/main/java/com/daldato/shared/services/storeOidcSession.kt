/*
 * Writes encoded credential bytes under the storage key that credential() reads.
 */
package com.daldato.shared.services

internal suspend fun HttpIdentityBackend.storeOidcSession(protectedBytes: ByteArray) {
    credentials.put("authenticated-device-session-v1", protectedBytes)
}
