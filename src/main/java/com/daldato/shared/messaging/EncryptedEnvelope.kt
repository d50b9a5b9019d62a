/*
 * Checks and converts an encrypted message envelope to a versioned binary form and back. The init
 * block holds every field rule. Because decode builds its result through the constructor, parsed
 * envelopes obey the same rules. Chat envelopes are written as version 1 with no channel byte.
 * Other channels use version 2 plus a channel byte.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.SignalCiphertext
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.domain.DeviceId
import java.io.ByteArrayInputStream
import java.io.DataInputStream

class EncryptedEnvelope(
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val ciphertext: SignalCiphertext,
    val channel: EnvelopeChannel = EnvelopeChannel.CHAT,
) {
    init {
        // The id must be 36 characters long and use only lowercase hex digits and hyphens.
        require(id.matches(Regex("[a-f0-9-]{36}"))) { "Invalid message identifier" }
        listOf(sender, recipient).forEach {
            require(it.value.matches(Regex("[A-Za-z0-9_-]{1,80}")))
        }
        // Sender and recipient must differ, and only ciphertext types 2 and 3 are accepted.
        require(sender != recipient && ciphertext.type in setOf(2, 3))
        require(ciphertext.bytes.size in 1..73728)
    }
    fun encode(): ByteArray = encodeFields { out ->
        out.writeInt(if (channel == EnvelopeChannel.CHAT) 1 else 2)
        out.writeUTF(id)
        out.writeUTF(sender.value)
        out.writeUTF(recipient.value)
        // The channel is sent as its enum ordinal, so reordering the EnvelopeChannel constants
        // changes what existing wire data means.
        if (channel != EnvelopeChannel.CHAT) out.writeByte(channel.ordinal)
        out.writeInt(ciphertext.type)
        out.field(ciphertext.bytes)
    }
    override fun toString(): String = "EncryptedEnvelope(redacted)"
    companion object {
        /**
         * This is 73728 payload bytes plus 1024 bytes of room for the header fields.
         */
        const val MAX_WIRE_SIZE = 74752
        fun decode(wire: ByteArray): EncryptedEnvelope {
            require(wire.size in 1..MAX_WIRE_SIZE) { "Invalid envelope" }
            try {
                val d = DataInputStream(ByteArrayInputStream(wire))
                val version = d.readInt()
                require(version in 1..2)
                val id = d.readUTF()
                val sender = DeviceId(d.readUTF())
                val recipient = DeviceId(d.readUTF())
                // Version 1 carries no channel byte and is always chat.
                val channel = if (version == 1) EnvelopeChannel.CHAT
                else EnvelopeChannel.values()[d.readUnsignedByte()]
                val result = EncryptedEnvelope(
                    id, sender, recipient,
                    SignalCiphertext(
                    d.readInt(), d.field(73728)),
                    channel,
                )
                // Trailing bytes make the envelope invalid, so each wire form decodes to exactly
                // one envelope.
                require(d.available() == 0)
                return result
            } catch (e: Exception) {
                // Any parse or validation failure becomes this one generic message, and the
                // original cause is dropped.
                throw IllegalArgumentException("Invalid envelope")
            }
        }
    }
}
