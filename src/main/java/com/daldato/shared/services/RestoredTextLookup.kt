/*
 * Returns the restored text stored under a request's message id, or null when nothing was restored
 * for it.
 */
package com.daldato.shared.services

import com.daldato.shared.services.MessageDeletionService.Request

internal class RestoredTextLookup(
    private val request: Request,
) : (LocalServiceState) -> RestoredMessageText? {
    override fun invoke(store: LocalServiceState): RestoredMessageText? =
        store.restoredMessages[request.message.value]
}
