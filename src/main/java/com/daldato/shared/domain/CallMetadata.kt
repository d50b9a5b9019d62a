package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * CallMetadata: ICE-серверы и SFU endpoint для звонка.
 * e2eeKeyFingerprint — отпечаток ключа для E2EE звонков.
 */
@Serializable
data class CallMetadata(
    val iceServers: List<IceServer>,
    val sfuEndpoint: String?,
    val e2eeKeyFingerprint: String,
    val qualityMetrics: QualityMetrics?
)
