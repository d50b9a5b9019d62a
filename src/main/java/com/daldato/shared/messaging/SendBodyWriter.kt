/*
 * Serializes an outgoing message: message id, own device id, recipient and conversation as UTF
 * strings, the text via field, then an expiry tail.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.field
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.io.DataOutputStream

internal class SendBodyWriter(
    private val id: MessageId,
    private val messenger: EncryptedMessenger,
    private val recipient: DeviceId,
    private val conversation: ConversationId,
    private val textBytes: ByteArray,
    private val quiet: Boolean,
    private val expiresAtMillis: Long?,
) : (DataOutputStream) -> Unit {
    override fun invoke(encodeFields: DataOutputStream) {
        encodeFields.writeUTF(id.value)
        encodeFields.writeUTF(messenger.crypto.deviceId.value)
        encodeFields.writeUTF(recipient.value)
        encodeFields.writeUTF(conversation.value)
        field(encodeFields, textBytes)
        // Quiet forces the 8-byte expiry, -1 if none, plus marker byte 1.
        if (quiet) {
            encodeFields.writeLong(expiresAtMillis ?: -1L)
            encodeFields.writeByte(1)
        } else {
            // Otherwise the expiry is written only when set, and null leaves no tail.
            expiresAtMillis?.let(encodeFields::writeLong)
        }
    }
}
