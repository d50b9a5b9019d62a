/*
 * Serializable record holding ciphertext, MAC, sender ratchet key and two message counters.
 */
package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

@Serializable
data class EncryptedMessage(
    val ciphertext: ByteArray,
    val mac: ByteArray,
    val senderRatchetKey: ByteArray,
    val previousCounter: Int,
    val messageNumber: Long
)
