/*
 * Feeds each incoming mic frame into the shared buffer and, once the buffer is full, flushes a
 * copy as one chunk. Each flushed chunk is timed against the connected timestamp and skipped if it
 * is muted or quiet. Chunks that are kept are encoded and transcribed under a rising sequence
 * number. Final segments are merged into appCall.state and also sent to the peer device. On
 * failure, state is updated and a StopTranscript command is queued, and later frames are ignored.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString

/**
 * Buffer delivered mic frames into fixed-size chunks and hand each spoken
 * chunk to the backend for transcription. A chunk failure stops the whole
 * transcription lane (phase → unavailable) rather than erroring on every chunk.
 */
internal class TranscriptFrameCollector(
    private val appCall: AppCallService,
    private val call: AppCall,
    private val mediaService: GroupWebRtcMediaService,
    private val device: DeviceId,
    private val stream: String,
    private val buffer: ShortArray,
    private val connected: Long,
) : FlowCollector<ShortArray> {
    /**
     * Samples currently held in buffer, always between 0 and buffer.size.
     */
    private var filled = 0
    /**
     * Clock reading taken from appCall.now() when the current chunk began; the first chunk begins
     * at connected.
     */
    private var chunkStart = connected
    /**
     * Advanced only for chunks actually sent, so skipped quiet chunks leave no gaps in the
     * sequence.
     */
    private var sequence = 0
    /**
     * Once set, every later frame is dropped at the first check in emit.
     */
    private var failed = false

    override suspend fun emit(frame: ShortArray) {
        if (failed) return
        var offset = 0
        while (offset < frame.size) {
            // A frame may span chunks: with a buffer of 1600 holding 1500 samples and a 320-sample
            // frame, take is 100, the chunk flushes, and the remaining 220 samples start the next
            // chunk.
            val take = minOf(frame.size - offset, buffer.size - filled)
            frame.copyInto(buffer, filled, offset, offset + take)
            filled += take
            offset += take
            if (filled == buffer.size) {
                // The copy keeps this chunk fixed while the loop refills buffer.
                val chunk = buffer.copyOf()
                filled = 0
                // Offset from connected; chunkStart resets even for skipped chunks so later
                // timings stay aligned.
                val startMs = chunkStart - connected
                chunkStart = appCall.now()
                // Muted and near-silent chunks are not sent for transcription.
                if (appCall.state.value?.muted == true || appCall.rms(chunk) < 300.0) continue
                // 16-bit little-endian PCM.
                val pcm = ByteArray(chunk.size * 2)
                // Low byte first, so sample 0x1234 becomes 0x34, 0x12.
                chunk.forEachIndexed { index, sample ->
                    pcm[index * 2] = sample.toByte()
                    pcm[index * 2 + 1] = (sample.toInt() shr 8).toByte()
                }
                val seq = sequence++
                val result =
                    appCall.backend.transcribe(
                        room = call.room,
                        device = stream,
                        sequence = seq,
                        language = appCall.transcriptLanguage,
                        pcm = pcm,
                    )
                // fold is inline, so the return in onFailure leaves emit itself and discards the
                // rest of the frame.
                result.fold(
                    onSuccess = { segments ->
                        segments.filter { it.final && it.text.isNotBlank() }.forEach { segment ->
                            val line =
                                TranscriptLine(
                                    fromSelf = true,
                                    atMs = (startMs + segment.startMs).coerceAtLeast(0),
                                    text = segment.text.trim().take(2000),
                                    language = segment.language.take(16),
                                )
                            // If state is null it stays null; otherwise only the latest 2000 lines
                            // by atMs are kept.
                            appCall.state.value = appCall.state.value?.let { current ->
                                current.copy(
                                    lines = (current.lines + line)
                                        .sortedWith(
                                            compareBy<TranscriptLine> {
                                                // The sort is stable, so lines with equal atMs keep
                                                // their arrival order.
                                                it.atMs
                                            },
                                        ).takeLast(2000),
                                )
                            }
                            // Send the finalized line to the peer device.
                            mediaService.sendApp(
                                id = device,
                                type = "app:transcript-line",
                                envelopeJson =
                                    serviceJson.encodeToString(
                                        TranscriptWireLine(atMs = line.atMs, text = line.text, language = line.language),
                                    ),
                            )
                        }
                    },
                    onFailure = { problem ->
                        appCall.note("transcribe", problem)
                        failed = true
                        appCall.state.value =
                            appCall.state.value?.copy(transcriptPhase = TranscriptPhase.UNAVAILABLE)
                        appCall.commands.add(AppCallService.Command.StopTranscript)
                        return
                    },
                )
            }
        }
    }
}
