/*
 * Records, sends and plays back voice messages. A stopped capture's audio is prepared as a VOICE
 * attachment and sent. Playback receives the reference and downloads its bytes. Starting or
 * sending a capture needs confirmed set to true.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId

class VoiceMessageService(private val attachments: AttachmentService, private val messages: AttachmentMessagingService) {
    /**
     * When confirmed is false, require throws before the capture is touched.
     */
    suspend fun startCapture(capture: NativeVoiceCapture, confirmed: Boolean): Result<Unit> = coreResult { require(confirmed); capture.start().getOrThrow() }
    suspend fun sendCapture(peer: DeviceId, conversation: ConversationId, capture: NativeVoiceCapture, confirmed: Boolean): Result<MessageId> = coreResult {
        require(confirmed); val audio = capture.stop().getOrThrow()
        // The finally block closes the audio even if the Opus check or sending throws.
        try { requireOpus(audio.bytes); sendRecorded(peer, conversation, audio.bytes, "audio/ogg", audio.durationMillis).getOrThrow() }
        finally { audio.close() }
    }
    suspend fun sendRecorded(peer: DeviceId, conversation: ConversationId, bytes: ByteArray, mime: String, durationMillis: Long): Result<MessageId> = result {
        val ref = attachments.prepare(AttachmentKind.VOICE, mime, bytes, durationMillis = durationMillis).getOrThrow()
        messages.send(peer, conversation, ref).getOrThrow()
    }
    suspend fun playback(id: MessageId): Result<PlaybackBuffer> = result {
        // Only VOICE references pass the check, so other attachment kinds are never downloaded.
        val ref = messages.receive(id).getOrThrow(); require(ref.kind == AttachmentKind.VOICE)
        PlaybackBuffer(attachments.download(ref).getOrThrow())
    }
}
