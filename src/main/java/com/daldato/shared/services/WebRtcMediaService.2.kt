package com.daldato.shared.services

/**
 * Returns the single SHA-256 DTLS fingerprint, uppercased, and rejects input that is empty, over
 * 32,000 chars, lacks a leading v=0, or carries SDES a=crypto keys.
 */
fun authenticatedMediaFingerprint(sdp: String): String {
    require(sdp.length in 1..32_000); val lines = sdp.lineSequence().map { it.trimEnd('\r') }.toList(); require(lines.firstOrNull() == "v=0" && lines.none { it.startsWith("a=crypto:") })
    val fingerprints = lines.filter { it.startsWith("a=fingerprint:") }.map { checkNotNull(Regex("a=fingerprint:sha-256 ((?:[A-Fa-f0-9]{2}:){31}[A-Fa-f0-9]{2})").matchEntire(it)).groupValues[1].uppercase() }.distinct(); require(fingerprints.size == 1)
    // A media line with port 0 is disabled, so only non-zero ports must use a DTLS-SRTP profile;
    // at least one must be active.
    val active = lines.filter { it.startsWith("m=audio ") || it.startsWith("m=video ") }.map { it.split(' ') }.filter { it.size >= 4 && it[1].substringBefore('/') != "0" }
    require(active.isNotEmpty() && active.all { it[2] in setOf("UDP/TLS/RTP/SAVPF", "TCP/TLS/RTP/SAVPF") }); return fingerprints.single()
}

fun pcm16kMono(data: ByteArray, sampleRate: Int, channels: Int): ShortArray {
    require(sampleRate in 8_000..192_000 && channels in 1..2); val frames = data.size / (2 * channels); val mono = FloatArray(frames) { index -> var sum = 0f; for (c in 0 until channels) { val o = (index * channels + c) * 2; sum += ((data[o + 1].toInt() shl 8) or (data[o].toInt() and 255)).toShort().toFloat() }; sum / channels }
    // Linear resampling to 16 kHz; from 48 kHz, output index 1 reads source position 3.0, and
    // 1,000 frames become 333.
    val outFrames = (frames.toLong() * 16_000L / sampleRate).toInt(); return ShortArray(outFrames) { index -> val pos = index.toDouble() * sampleRate / 16_000.0; val left = pos.toInt(); val frac = (pos - left).toFloat(); val a = mono[minOf(left, frames - 1)]; val b = mono[minOf(left + 1, frames - 1)]; (a + (b - a) * frac).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort() }
}
