/*
 * Platform hook for showing and clearing message and incoming-call notifications, keyed by
 * conversation or call room.
 */
package com.daldato.ui.notifications

import com.daldato.shared.domain.ConversationId

interface PlatformNotifier {
    fun message(conversation: ConversationId, title: String, body: String)
    fun clearMessages(conversation: ConversationId)
    fun incomingCall(room: String, caller: String, video: Boolean)
    fun clearCall(room: String)
}
