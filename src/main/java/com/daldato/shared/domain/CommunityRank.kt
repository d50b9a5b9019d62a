package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A member's rank within one community group.
 */
@Serializable
public enum class CommunityRank { OWNER, ADMIN, MEMBER }
