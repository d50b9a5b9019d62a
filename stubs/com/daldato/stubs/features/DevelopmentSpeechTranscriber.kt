/*
 * Stand-in for speech-to-text: the on-device LocalSpeechTranscriber for recordings and the engine
 * behind the backend's call transcription. No recognizer is available, so it finds the spans of
 * speech by their energy (20 ms frames of 16-bit little-endian PCM, a WAV header skipped) and
 * writes one line per span naming its time, e.g. "speech 1.20-2.40 s". The development backend
 * and tests choose it; the program never does.
 */
package com.daldato.stubs.features

import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.services.LocalSpeechTranscriber
import com.daldato.shared.services.Transcript
import com.daldato.shared.services.TranscriptSegment
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

class DevelopmentSpeechTranscriber(private val speaker: DeviceId? = null, private val language: String = "en") : LocalSpeechTranscriber {
    override val runsOnDevice = true

    override suspend fun transcribe(audio: ByteArray, mime: String): Transcript? {
        val who = speaker ?: return null
        val (pcm, rate) = pcm(audio)
        return Transcript(spans(pcm, rate).map { (start, end) -> TranscriptSegment(who, start, end, language, line(start, end)) })
    }

    /** The call transcription: 16 kHz mono s16le in, one final segment per span of speech. */
    fun segments(pcm: ByteArray, languageHint: String): List<CallTranscriptSegment> =
        spans(samples(pcm), 16_000).map { (start, end) -> CallTranscriptSegment(start, end, line(start, end), languageHint.takeIf { it != "auto" } ?: language) }

    private fun line(start: Long, end: Long) = "speech %.2f-%.2f s".format(start / 1000.0, end / 1000.0)

    private fun pcm(audio: ByteArray): Pair<ShortArray, Int> {
        // A RIFF/WAVE file carries its rate at byte 24 and its samples after the "data" chunk.
        if (audio.size > 44 && audio.copyOfRange(0, 4).decodeToString() == "RIFF") {
            val rate = ByteBuffer.wrap(audio, 24, 4).order(ByteOrder.LITTLE_ENDIAN).int
            val data = (12 until audio.size - 8).firstOrNull { audio.copyOfRange(it, it + 4).decodeToString() == "data" } ?: return ShortArray(0) to rate
            return samples(audio.copyOfRange(data + 8, audio.size)) to rate
        }
        return samples(audio) to 16_000
    }

    private fun samples(bytes: ByteArray): ShortArray {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        return ShortArray(bytes.size / 2) { buffer.short }
    }

    // Frames louder than the threshold are speech; neighbouring speech frames join into one span.
    private fun spans(samples: ShortArray, rate: Int): List<Pair<Long, Long>> {
        val frame = maxOf(1, rate / 50)
        val spans = mutableListOf<Pair<Long, Long>>()
        var start = -1
        val count = (samples.size + frame - 1) / frame
        for (index in 0..count) {
            val loud = index < count && rms(samples, index * frame, minOf(samples.size, (index + 1) * frame)) > 300.0
            if (loud && start < 0) start = index
            if (!loud && start >= 0) {
                spans += (start.toLong() * frame * 1000 / rate) to (minOf(samples.size, index * frame).toLong() * 1000 / rate)
                start = -1
            }
        }
        return spans
    }

    private fun rms(samples: ShortArray, from: Int, to: Int): Double =
        if (to <= from) 0.0 else sqrt((from until to).sumOf { samples[it].toDouble() * samples[it] } / (to - from))
}
