/*
 * Serializable value holding a key id, chain key bytes and a signature key pair.
 */
package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

@Serializable
data class SenderKey(
    val keyId: Int,
    val chainKey: ByteArray,
    val signatureKeyPair: KeyPair
)
