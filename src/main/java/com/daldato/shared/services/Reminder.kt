/*
 * Serializable reminder that ties a text and a due time to one message.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

@Serializable
public data class Reminder(
    val id: String,
    val message: MessageId,
    val dueAt: Long,
    val text: String,
)
