package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Stored as its ordinal, so the order is fixed: 1 is MEMBER, the schema's default role.
 */
@Serializable
enum class ParticipantRole { ADMIN, MEMBER }
