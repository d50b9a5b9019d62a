/*
 * Holds one row linking a user to a conversation, with a numeric role, join time, position and a
 * nullable inviter.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

data class Conversation_participants(
    val conversation_id: String,
    val user_id: String,
    val role: Long,
    val joined_at: Long,
    val invited_by: String?,
    val position: Long,
) {
    /**
     * trimMargin strips each pipe and the indent before it; a null inviter prints as null.
     */
    override fun toString(): String = """
        |Conversation_participants [
        |  conversation_id: $conversation_id
        |  user_id: $user_id
        |  role: $role
        |  joined_at: $joined_at
        |  invited_by: $invited_by
        |  position: $position
        |]
        """.trimMargin()
}
