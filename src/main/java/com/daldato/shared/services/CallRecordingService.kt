/*
 * Manages consented recording of a connected two-party call: each participant signs a short-lived
 * consent, and the signed consents authorize starting native capture or registering externally
 * recorded audio. Starting stores the consents under the call id. Stopping takes the captured
 * bytes, clears that entry and saves them as an audio attachment plus a recording record. Later
 * calls look that record up by its own id to transcribe on device, share it as a media message or
 * read it back. Every entry point requires the local device to be an active participant of the
 * call or recording.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import kotlinx.serialization.encodeToString
import org.signal.libsignal.protocol.IdentityKey
import java.util.UUID

public class CallRecordingService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val attachments: AttachmentService,
    private val mediaMessages: AttachmentMessagingService,
    private val now: () -> Long,
    private val capture: AuthorizedRecordingCapture? = null,
) {
    /**
     * Fails unless the call exists, the local device passes the trust check and it is the caller
     * or callee.
     */
    private fun call(id: String): SignallingCall {
        val call = checkNotNull(state.transaction { it.calls[id] })
        trust.requireActive(crypto.deviceId)
        require(crypto.deviceId in setOf(call.caller, call.callee))
        return call
    }

    // A consent is valid for at most five minutes after signing.
    public fun signConsent(id: String, accepted: Boolean, confirmed: Boolean): Result<RecordingConsent> = runCatching {
        require(confirmed)
        val call = call(id); require(call.state == SignallingState.CONNECTED)
        // Math.addExact turns an overflowing expiry into a failed Result; with now() = 1_000 the
        // consent expires at 301_000.
        val unsigned = RecordingConsent(callId = id, participants = setOf(call.caller, call.callee), device = crypto.deviceId, accepted = accepted, expiresAt = Math.addExact(now(), 300_000L))
        unsigned.copy(signature = crypto.signLifecycleStatement(serviceJson.encodeToString(unsigned).encodeToByteArray()))
    }

    private fun authorize(id: String, consents: List<RecordingConsent>) {
        val call = call(id); require(call.state == SignallingState.CONNECTED)
        val participants = setOf(call.caller, call.callee)
        // The set check rejects duplicates: with two participants, two consents from the caller
        // give the set {caller}, which does not match.
        require(consents.size == participants.size && consents.map { it.device }.toSet() == participants)
        consents.forEach { consent ->
            require(consent.purpose == "saatva-recording-consent-v1" && consent.callId == id && consent.participants == participants && consent.accepted && consent.expiresAt > now() && consent.expiresAt <= now() + 300_000)
            val device = trust.requireActive(consent.device)
            // Each signer must still be active, and its stored public identity supplies the
            // verification key.
            val key = IdentityKey(DeviceTrustService.publicIdentity(device)).publicKey
            // The signature covers the consent with an empty signature field.
            require(key.verifySignature(serviceJson.encodeToString(consent.copy(signature = byteArrayOf())).encodeToByteArray(), consent.signature))
        }
    }

    public suspend fun start(id: String, consents: List<RecordingConsent>): Result<Unit> = result {
        authorize(id, consents)
        // Rejects a call that already has stored consents, meaning a recording is in progress.
        state.transaction { require(!it.recordingConsents.containsKey(id)) }
        val native = capture ?: error("Native recording capture unavailable")
        native.start(id)
        // Capture starts before the consents are stored, so a failed store must undo the capture.
        try { state.transaction { it.recordingConsents[id] = consents.toMutableList() } } catch (error: Exception) {
            // Stop the capture and wipe whatever was recorded before reporting the original failure.
            try { native.stop(id).fill(0) } catch (ignored: Exception) { }
            throw error
        }
    }

    public fun registerRecorded(id: String, consents: List<RecordingConsent>, bytes: ByteArray, mime: String, durationMillis: Long): Result<String> = runCatching {
        authorize(id, consents)
        saveRecorded(id, consents, bytes, mime, durationMillis)
    }

    private fun saveRecorded(id: String, consents: List<RecordingConsent>, bytes: ByteArray, mime: String, durationMillis: Long): String {
        val ref = attachments.prepare(AttachmentKind.AUDIO, mime, bytes, durationMillis = durationMillis).getOrThrow()
        val participants = consents.map { it.device }.toSet()
        // Owners are the user ids of the consenting devices, and each device must still be active.
        val record = RecordingRecord(UUID.randomUUID().toString(), id, participants.map { trust.requireActive(it).userId }.toSet(), participants, ref, consents = consents)
        state.transaction { it.recordings[record.id] = record }
        return record.id
    }

    public suspend fun stop(id: String, consents: List<RecordingConsent>, mime: String, durationMillis: Long): Result<String> = result {
        call(id)
        // Uses the consents saved by start, and fails if no recording was started for this call.
        val stored = state.transaction { checkNotNull(it.recordingConsents[id]).toList() }
        val native = capture ?: error("Native recording capture unavailable")
        val recorded = native.stop(id)
        // The pending entry is removed before saving, and the captured bytes are zeroed whether or
        // not the save succeeds.
        state.transaction { it.recordingConsents.remove(id) }
        try { saveRecorded(id, stored, recorded, mime, durationMillis) } finally { recorded.fill(0) }
    }

    private fun record(id: String): RecordingRecord {
        val record = checkNotNull(state.transaction { it.recordings[id] })
        trust.requireActive(crypto.deviceId); require(crypto.deviceId in record.participants)
        return record
    }

    public suspend fun transcribe(id: String, provider: LocalSpeechTranscriber, confirmed: Boolean): Result<Transcript> = result {
        require(confirmed && provider.runsOnDevice)
        val record = record(id)
        val bytes = attachments.readPrepared(record.reference).getOrThrow()
        // The decrypted audio is zeroed even when transcription throws.
        val transcript = try { checkNotNull(provider.transcribe(bytes, record.reference.mime)) } finally { bytes.fill(0) }
        // A null duration counts as 0, so any segment ending after 0 fails; with 60_000 ms, a
        // segment from 59_000 to 61_000 is rejected.
        require(transcript.segments.size <= 5_000 && transcript.segments.all { it.speaker in record.participants && it.startMillis >= 0 && it.endMillis >= it.startMillis && it.endMillis <= (record.reference.durationMillis ?: 0) && it.text.length <= 4_000 && it.language.matches(Regex("[A-Za-z-]{2,20}")) })
        state.transaction { it.recordings[id] = record.copy(transcript = transcript) }
        transcript
    }

    public suspend fun shareRecording(id: String, peer: DeviceId, conversation: ConversationId, confirmed: Boolean): Result<MessageId> = result {
        require(confirmed)
        // record() checks that the local device is a participant before the attachment reference
        // is sent.
        mediaMessages.send(peer, conversation, record(id).reference).getOrThrow()
    }

    /**
     * Fails when the recording has not been transcribed yet.
     */
    public fun transcript(id: String): Result<Transcript> = runCatching { checkNotNull(record(id).transcript) }
    public fun metadata(id: String): Result<RecordingRecord> = runCatching { record(id) }
}
