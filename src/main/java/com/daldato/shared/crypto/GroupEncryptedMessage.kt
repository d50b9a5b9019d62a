/*
 * Serializable group message: ciphertext, MAC, sender key id and message number.
 */
package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

@Serializable
data class GroupEncryptedMessage(
    val ciphertext: ByteArray,
    val mac: ByteArray,
    val senderKeyId: Int,
    val messageNumber: Long
)
