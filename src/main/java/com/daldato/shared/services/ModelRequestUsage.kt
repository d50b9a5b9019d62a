/*
 * Serializable record that pairs a byte-array fingerprint with a mutable attempt count, a
 * running-until value and a completion flag.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class ModelRequestUsage(
    val fingerprint: ByteArray,
    var attempts: Int = 0,
    var runningUntil: Long = 0L,
    var completed: Boolean = false,
)
