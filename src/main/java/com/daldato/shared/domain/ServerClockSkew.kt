package com.daldato.shared.domain

/**
 * Maximum tolerated absolute server-clock skew, in milliseconds (300_000 ms = 5 min).
 */
const val SERVER_CLOCK_SKEW_TOLERANCE_MS: Long = 300_000L
