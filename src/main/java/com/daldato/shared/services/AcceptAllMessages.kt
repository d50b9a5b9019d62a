/*
 * Message filter that accepts every message, always returning true.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Message

internal object AcceptAllMessages : (Message) -> Boolean {
    override fun invoke(message: Message): Boolean = true
}
