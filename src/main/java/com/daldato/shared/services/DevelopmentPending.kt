/*
 * Bundles one development challenge and one development enrollment into a single value that
 * kotlinx.serialization can encode and decode.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DevelopmentChallenge
import com.daldato.shared.domain.DevelopmentEnrollment
import kotlinx.serialization.Serializable

/**
 * Both property types need their own serializers, or this class will not compile.
 */
@Serializable
data class DevelopmentPending(
    val challenge: DevelopmentChallenge,
    val enrollment: DevelopmentEnrollment,
)
