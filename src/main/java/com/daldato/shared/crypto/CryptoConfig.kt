package com.daldato.shared.crypto

/**
 * Crypto configuration.
 */
data class CryptoConfig(
    val providerType: CryptoProviderType = CryptoProviderType.LIBSSIGNAL,
    val preKeyCount: Int = 100,
    val signedPreKeyRotationDays: Int = 30
)
