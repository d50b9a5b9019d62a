/*
 * Produces a hash that binds a deletion request to its message, group and sender, after checking
 * the request against any stored group message.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.services.MessageDeletionService.Request

internal class GroupBindingDigest(
    private val request: Request,
) : (LocalServiceState) -> ByteArray {
    override fun invoke(store: LocalServiceState): ByteArray {
        // A known group message must match the request's group and sender.
        store.groupMessages[request.message.value]?.let { message ->
            require(message.group == request.conversation.value && message.sender == request.sender)
        }
        // The hash covers only the request's own fields, so an unknown message still yields a
        // digest.
        return ContentProtection.hash(encodeFields(EncodeRequestFields(request)))
    }
}
