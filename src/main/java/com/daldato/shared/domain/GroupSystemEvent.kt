package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Part of the signed group snapshot; [at] is epoch milliseconds.
 */
@Serializable
data class GroupSystemEvent(
    val id: String,
    val revision: Long,
    val actor: UserId,
    val kind: GroupEventKind,
    val subjects: List<UserId>,
    val at: Long,
    val title: String? = null,
)
