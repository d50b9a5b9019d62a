package com.daldato.shared.crypto

/**
 * Creates the crypto provider selected by the configuration.
 * Only the mock provider can be created here.
 */
class CryptoFactory(private val config: CryptoConfig) {

    fun createProvider(): CryptoProvider {
        return when (config.providerType) {
            // The default config selects LIBSSIGNAL, so calling this with a default CryptoConfig
            // always throws.
            CryptoProviderType.LIBSSIGNAL -> throw UnsupportedOperationException(
                "Production messaging requires SignalMessagingProvider"
            )
            // Only MOCK yields a provider here.
            CryptoProviderType.MOCK -> MockCryptoProvider()
        }
    }
}
