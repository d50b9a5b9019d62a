/*
 * Serializable record of a window's start value and its mutable count.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class RateWindow(
    val startedAt: Long,
    var count: Int,
)
