/*
 * Writes a deletion request's message, conversation and sender ids to a stream in that fixed
 * order.
 */
package com.daldato.shared.services

import com.daldato.shared.services.MessageDeletionService.Request
import java.io.DataOutputStream

internal class EncodeRequestFields(
    private val request: Request,
) : (DataOutputStream) -> Unit {
    override fun invoke(output: DataOutputStream) {
        // writeUTF puts a length prefix before each string, so adjacent fields cannot run
        // together.
        output.writeUTF(request.message.value)
        output.writeUTF(request.conversation.value)
        output.writeUTF(request.sender.value)
    }
}
