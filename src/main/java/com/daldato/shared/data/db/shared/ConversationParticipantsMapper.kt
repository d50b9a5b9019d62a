/*
 * Builds a Conversation_participants value from six column values passed through in order.
 * invited_by is the only nullable argument, which matches the one nullable read in
 * ConversationParticipantsCursorMapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversation_participants

internal object ConversationParticipantsMapper : Function6<String, String, Long, Long, String?,
    Long,
    Conversation_participants> {
    override fun invoke(
        conversation_id_: String,
        user_id: String,
        role: Long,
        joined_at: Long,
        invited_by: String?,
        position: Long,
    ): Conversation_participants = Conversation_participants(
        conversation_id_,
        user_id,
        role,
        joined_at,
        invited_by,
        position
    )
}
