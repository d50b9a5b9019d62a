/*
 * Wraps one participant-device row into a Conversation_participant_devices value, forwarding all
 * four arguments in order. The first three are all Strings, so their order is the only thing
 * keeping them apart.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversation_participant_devices

internal object ConversationParticipantDevicesMapper : Function4<String, String, String, Long,
    Conversation_participant_devices> {
    override fun invoke(
        conversation_id_: String,
        user_id_: String,
        device_id: String,
        position: Long,
    ): Conversation_participant_devices = Conversation_participant_devices(
        conversation_id_,
        user_id_,
        device_id,
        position
    )
}
