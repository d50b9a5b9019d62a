/*
 * Identifies one message to announce, with the conversation title to show.
 */
package com.daldato.ui.notifications

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId

data class MessageNotice(val conversation: ConversationId, val message: MessageId, val title: String)
