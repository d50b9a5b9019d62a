/*
 * Returns this installation's device identifier, minting a random UUID once. It rejects a later
 * run that finds the allocation marker but no stored identifier.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.DeviceId
import java.util.UUID

class InstallationIdentity(
    private val storage: TransactionalSecureStorage,
) {
    fun loadOrCreate(): DeviceId = storage.exclusive {
        val saved = storage.get("installation-did-v1")
        if (saved != null) {
            try {
                val value = saved.decodeToString()
                // Accepts only the canonical UUID string form, because the parsed value must print
                // back identically.
                require(UUID.fromString(value).toString() == value)
                DeviceId(value)
            } finally {
                saved.fill(0)
            }
        } else {
            check(!storage.contains("installation-allocated-v1")) { "Installation identity unavailable" }
            val value = UUID.randomUUID().toString()
            // The marker is written before the identifier, so a crash between them makes later
            // loads fail instead of minting a second identifier.
            storage.put("installation-allocated-v1", byteArrayOf(1))
            storage.put("installation-did-v1", value.encodeToByteArray())
            DeviceId(value)
        }
    }
}
