package com.daldato.shared.crypto

/**
 * Crypto provider type.
 */
enum class CryptoProviderType {
    /** Signal protocol provider; not created by CryptoFactory */
    LIBSSIGNAL,
    
    /** Mock implementation */
    MOCK
}
