package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

/**
 * Pre-key bundle of a device.
 *
 *  - [identityKey]: identity public key
 *  - [signedPreKey]: signed pre-key
 *  - [signedPreKeySignature]: signature over [signedPreKey]
 *  - [oneTimePreKeys]: one-time pre-keys
 */
@Serializable
data class PreKeyBundle(
    val identityKey: ByteArray,
    val signedPreKey: ByteArray,
    val signedPreKeySignature: ByteArray,
    val oneTimePreKeys: List<ByteArray>,
)
