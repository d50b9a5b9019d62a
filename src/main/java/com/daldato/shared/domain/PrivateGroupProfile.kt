/*
 * Immutable snapshot of a private group as one viewer sees it, including that viewer's join and
 * manage flags.
 */
package com.daldato.shared.domain

data class PrivateGroupProfile(
    val id: ConversationId,
    val name: String,
    val members: List<PrivateGroupMember>,
    val viewer: UserId,
    val canManage: Boolean,
    val joined: Boolean,
    val events: List<GroupSystemEvent>,
    val photoVersion: String? = null,
)
