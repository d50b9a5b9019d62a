/*
 * Writes an encoded desktop sign-in credential under the key that credential() reads.
 */
package com.daldato.shared.services

internal suspend fun HttpIdentityBackend.storeDesktopOidcSession(protectedBytes: ByteArray) {
    credentials.put("authenticated-device-session-v1", protectedBytes)
}
