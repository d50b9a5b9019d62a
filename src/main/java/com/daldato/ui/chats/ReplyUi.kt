package com.daldato.ui.chats

import com.daldato.shared.domain.MessageId

/**
 * The quoted message inside a reply: the quoted message's id, its author label and an excerpt.
 */
data class ReplyUi(
    val messageId: MessageId,
    val authorLabel: String,
    val excerpt: String,
)
