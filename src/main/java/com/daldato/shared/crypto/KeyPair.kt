package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

/**
 * Public and private key material
 */
@Serializable
data class KeyPair(
    val publicKey: ByteArray,
    val privateKey: ByteArray
)
