/*
 * Serializable connection quality sample holding average latency, packet loss percentage and
 * jitter.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class QualityMetrics(
    val avgLatencyMs: Double,
    val packetLossPercent: Double,
    val jitterMs: Double,
)
