package com.daldato.shared.domain

/**
 * Shared safety limits for model requests, validated on construction.
 */
data class ModelLimits(
    val maxContextMessages: Int = 32,
    val maxContextCharacters: Int = 12_000,
    val timeoutMillis: Long = 20_000,
    val maxOutputCharacters: Int = 16_000,
    val maxAccountRequests: Int = 1024,
    val maxRequestAttempts: Int = 3,
    /**
     * Free Vaya message allowance. Null means no Free message cap.
     */
    val freeVayaMessages: Int? = 10,
) {
    /**
     * Every limit is checked here, so an out-of-range value throws IllegalArgumentException at
     * construction and callers never see an invalid instance.
     */
    init {
        require(maxContextMessages in 1..200)
        require(maxContextCharacters in 1..60_000)
        require(timeoutMillis in 100..120_000)
        require(maxOutputCharacters in 1..60_000)
        require(maxAccountRequests in 10..10_000)
        require(maxRequestAttempts in 1..5)
        // Null disables the Free cap; zero is rejected, so a cap always allows at least one
        // message.
        require(freeVayaMessages == null || freeVayaMessages in 1..10_000)
    }
}
