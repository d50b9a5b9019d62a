/*
 * Runs per-call WebRTC media sessions and carries SDP offers and answers, ICE candidates and
 * "app:" messages as sealed packets on the media envelope channel. Each public entry point first
 * revalidates the call through call(), which also authorizes the other participant on the channel.
 * It then fetches or lazily creates the native peer under the lifecycle lock. Outgoing packets are
 * serialized, sealed and submitted, with plaintext and sealed bytes zeroed afterwards. receive()
 * opens media envelopes, dedupes them through processedSignals and dispatches by type; the remote
 * SDP fingerprint it stores lets security() check the DTLS fingerprint later.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class WebRtcMediaService(
    private val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    trust: DeviceTrustService,
    privacy: PrivacyService,
    private val state: LocalServiceStore,
    private val factory: NativeWebRtcFactory?,
    private val servers: List<IceServer>,
    private val now: () -> Long,
    private val mediaSubmit: (suspend (String, ByteArray) -> Unit)? = null,
    // Optional lookup for calls the host has already authorized; when null,
    // calls are read from the local store.
    private val resolveAuthorizedCall: ((String) -> SignallingCall?)? = null
) : Closeable {
    private val channel = ServiceChannel(crypto, transport, trust, privacy, EnvelopeChannel.MEDIA)
    /**
     * Plain map, so it is read and written only inside synchronized(lifecycle) via peer(),
     * terminate() and close().
     */
    private val peers = mutableMapOf<String, NativeWebRtcPeer>()
    /**
     * Filled when a remote offer or answer is applied, and read by security(); terminate() and
     * close() clear it.
     */
    private val expectedFingerprints = ConcurrentHashMap<String, String>()
    /**
     * Receives call id, packet type and payload for each accepted "app:" packet.
     */
    @Volatile var onApp: ((String, String, String) -> Unit)? = null
    private val lifecycle = Any()
    private var closed = false
    /**
     * Throws if the call is unknown, if this device is neither caller nor callee, or if the state
     * is not one of the three active ones. On success it authorizes the other party on the channel
     * as a side effect.
     */
    private fun call(id: String): SignallingCall {
        val value = checkNotNull(
            if (resolveAuthorizedCall == null) state.transaction { it.calls[id] }
            else resolveAuthorizedCall.invoke(id)
        )
        require(crypto.deviceId in setOf(value.caller, value.callee) &&
            value.state in setOf(
                SignallingState.CONNECTING,
                SignallingState.CONNECTED,
                SignallingState.RECONNECTING
            ))
        channel.authorize(if (value.caller == crypto.deviceId) value.callee else value.caller)
        return value
    }
    /**
     * check(!closed) stops peers being recreated after close(). getOrPut creates at most one peer
     * per call; creation needs every ICE server with an expiry to expire after now (null means no
     * expiry) and a non-null factory.
     */
    private fun peer(id: String): NativeWebRtcPeer = synchronized(lifecycle) {
        check(!closed)
        peers.getOrPut(id) {
            call(id)
            require(servers.all { it.expiresAt?.let { expiry -> expiry > now() } ?: true })
            factory?.create(servers) ?: error("Native libwebrtc adapter unavailable")
        }
    }
    fun iceCandidates(id: String) = run { call(id); peer(id).iceCandidates() }
    fun connectionState(id: String) = run { call(id); peer(id).connectionState() }
    /**
     * Enabling needs confirmed, so enabled=true with confirmed=false fails, while disabling always
     * passes the check.
     */
    suspend fun microphone(id: String, enabled: Boolean, confirmed: Boolean) = result { require(confirmed || !enabled); call(id); peer(id).microphone(enabled) }
    suspend fun camera(id: String, enabled: Boolean, confirmed: Boolean, frontFacing: Boolean = true) = result { require(confirmed || !enabled); call(id); peer(id).camera(enabled, frontFacing) }
    suspend fun lowData(id: String, enabled: Boolean) = result { call(id); peer(id).lowData(enabled) }
    fun microphoneAudio(id: String) = run { call(id); peer(id).microphoneAudio() }
    private fun fingerprint(sdp: String): String =
        authenticatedMediaFingerprint(sdp)
    /**
     * The fingerprint result is discarded; the call only rejects an unusable local SDP before it
     * is set or sent.
     */
    suspend fun offer(id: String, video: Boolean = false, iceRestart: Boolean = false) = result {
        call(id); val native = peer(id); val offer = native.createOffer(video, iceRestart); fingerprint(offer); native.setLocalDescription("offer", offer); send(id, "offer", offer)
    }
    suspend fun ice(id: String, mid: String, index: Int, candidate: String) = result {
        // These bounds match the checks receive() applies to incoming "ice" packets.
        call(id); require(mid.length <= 80 && index in 0..64 && candidate.length in 1..2000 && candidate.startsWith("candidate:"))
        send(id, "ice", candidate, mid, index)
    }
    suspend fun sendApp(id: String, type: String, payload: String) = result {
        // "app:screen-share" passes, but "app:Chat" fails on the uppercase letter. The 30,000
        // payload cap stays under the receiver's 32,000 limit.
        require(type.matches(Regex("app:[a-z-]{1,40}")) && payload.length <= 30_000)
        call(id)
        send(id, type, payload)
    }
    private suspend fun send(
        id: String,
        type: String,
        payload: String,
        mid: String? = null,
        index: Int? = null
    ) {
        val value = call(id); val peer = if (value.caller == crypto.deviceId) value.callee else value.caller
        // A fresh UUID serves as both the receiver's dedupe key and the seal id. addExact throws
        // rather than wrapping if now() is near Long.MAX_VALUE.
        val packet = MediaPacket(id = UUID.randomUUID().toString(), call = id, sender = crypto.deviceId, recipient = peer, type = type, payload = payload, mid = mid, index = index, expiresAt = Math.addExact(now(), 60_000L))
        val plaintext = serviceJson.encodeToString(packet).encodeToByteArray()
        // The nested finally blocks zero the sealed bytes and the plaintext even when sealing or
        // submitting throws; mediaSubmit also receives the call id.
        try { val sealed = channel.seal(peer, packet.id, plaintext); try { if (mediaSubmit == null) transport.submit(sealed) else mediaSubmit.invoke(id, sealed) } finally { sealed.fill(0) } }
        finally { plaintext.fill(0) }
    }
    suspend fun receive() = result {
        var count = 0
        for (wire in transport.receive()) {
            // Envelopes on other channels are skipped without being acknowledged.
            if (EncryptedEnvelope.decode(wire).channel != EnvelopeChannel.MEDIA) continue
            // The callback rejects a packet whose purpose, id, sender, recipient or payload size
            // does not match before the envelope is accepted.
            val (envelope, plaintext) = channel.open(wire) { bytes, expected ->
                val packet = decode<MediaPacket>(bytes)
                require(packet.purpose == "saatva-webrtc-v1" && packet.id == expected.id &&
                    packet.sender == expected.sender && packet.recipient == crypto.deviceId &&
                    packet.payload.length <= 32_000)
            }
            val packet = try { decode<MediaPacket>(plaintext) } finally { plaintext.fill(0) }
            val value = runCatching { call(packet.call) }.getOrNull()
            // Packets for unknown or inactive calls are acknowledged and dropped without being
            // counted.
            if (value == null) { transport.acknowledge(envelope.id); continue }
            // A failure here throws out of the loop and leaves this envelope unacknowledged.
            require(envelope.sender == if (value.caller == crypto.deviceId) value.callee else value.caller)
            // With now=1,000,000, expiresAt=1,030,000 is applied, 1,000,000 is stale, and
            // 1,070,000 is too far ahead. Duplicates and rejected packets are still acknowledged
            // below.
            if (!state.transaction { "media:${packet.id}" in it.processedSignals } &&
                now() < packet.expiresAt && packet.expiresAt <= now() + 60_000) {
                val native = peer(packet.call)
                when (packet.type) {
                    "offer", "answer" -> {
                        // The fingerprint is stored only after setRemoteDescription succeeds.
                        val remote = fingerprint(packet.payload)
                        native.setRemoteDescription(packet.type, packet.payload)
                        expectedFingerprints[packet.call] = remote
                        // A remote offer is answered at once, using the same validation path as
                        // offer().
                        if (packet.type == "offer") { val answer = native.createAnswer(); fingerprint(answer); native.setLocalDescription("answer", answer); send(packet.call, "answer", answer) }
                    }
                    "ice" -> require(packet.payload.startsWith("candidate:") && packet.payload.length <= 2000 &&
                        packet.index in 0..64 && packet.mid != null && packet.mid.length <= 80)
                        .also { native.addIceCandidate(packet.mid, checkNotNull(packet.index), packet.payload) }
                    else -> {
                        // Unknown types throw, so the packet is neither recorded nor acknowledged.
                        check(packet.type.matches(Regex("app:[a-z-]{1,40}"))) { "Unsupported media command" }
                        onApp?.invoke(packet.call, packet.type, packet.payload)
                    }
                }
                // Throws once 10,000 ids are stored, which stops further processing.
                state.transaction { require(it.processedSignals.size < 10_000); it.processedSignals.add("media:${packet.id}") }
                count++
            }
            transport.acknowledge(envelope.id)
        }
        count
    }
    /**
     * When DTLS or SRTP is reported, both must be active and the uppercased remote fingerprint
     * must equal the stored one. A peer with neither active is returned unchecked.
     */
    fun security(id: String) = runCatching {
        call(id); peer(id).security().also {
            if (it.dtlsConnected || it.srtpActive) {
                require(it.dtlsConnected && it.srtpActive)
                require(it.remoteFingerprint?.uppercase() == checkNotNull(expectedFingerprints[id]))
            }
        }
    }
    /**
     * The peer is removed under the lock but closed outside it.
     */
    fun terminate(id: String) {
        synchronized(lifecycle) {
            val native = peers.remove(id)
            expectedFingerprints.remove(id)
            native
        }?.close()
    }
    override fun close() {
        synchronized(lifecycle) {
            closed = true
            val active = peers.values.toList()
            peers.clear()
            expectedFingerprints.clear()
            active
        }.forEach { it.close() }
    }
}

/**
 * The purpose default is what receive() requires; mid and index are set only for "ice" packets.
 */
@Serializable internal data class MediaPacket(
    val purpose: String = "saatva-webrtc-v1",
    val id: String,
    val call: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val type: String,
    val payload: String,
    val mid: String? = null,
    val index: Int? = null,
    val expiresAt: Long
)

/**
 * Requires "v=0" first, no SDES crypto lines, and exactly one distinct sha-256 fingerprint of 32
 * hex bytes. Any other fingerprint form fails matchEntire and throws. Returns that fingerprint
 * uppercased.
 */
fun authenticatedMediaFingerprint(sdp: String): String {
    require(sdp.length in 1..32_000); val lines = sdp.lineSequence().map { it.trimEnd('\r') }.toList(); require(lines.firstOrNull() == "v=0" && lines.none { it.startsWith("a=crypto:") })
    val fingerprints = lines.filter { it.startsWith("a=fingerprint:") }.map { checkNotNull(Regex("a=fingerprint:sha-256 ((?:[A-Fa-f0-9]{2}:){31}[A-Fa-f0-9]{2})").matchEntire(it)).groupValues[1].uppercase() }.distinct(); require(fingerprints.size == 1)
    /**
     * "m=audio 9 UDP/TLS/RTP/SAVPF 111" counts as active, "m=video 0 ..." is excluded, and "9/2"
     * reads as port 9.
     */
    val active = lines.filter { it.startsWith("m=audio ") || it.startsWith("m=video ") }.map { it.split(' ') }.filter { it.size >= 4 && it[1].substringBefore('/') != "0" }
    require(active.isNotEmpty() && active.all { it[2] in setOf("UDP/TLS/RTP/SAVPF", "TCP/TLS/RTP/SAVPF") }); return fingerprints.single()
}

/**
 * Reads interleaved little-endian 16-bit samples and averages the channels; a trailing partial
 * frame is ignored.
 */
fun pcm16kMono(data: ByteArray, sampleRate: Int, channels: Int): ShortArray {
    require(sampleRate in 8_000..192_000 && channels in 1..2); val frames = data.size / (2 * channels); val mono = FloatArray(frames) { index -> var sum = 0f; for (c in 0 until channels) { val o = (index * channels + c) * 2; sum += ((data[o + 1].toInt() shl 8) or (data[o].toInt() and 255)).toShort().toFloat() }; sum / channels }
    // Linear interpolation to 16 kHz: 4,800 frames at 48,000 Hz give 1,600 outputs, and output 1
    // reads pos 3.0. At 44,100 Hz output 1 reads pos 2.75625. minOf clamps to the last frame, and
    // empty input yields an empty array.
    val outFrames = (frames.toLong() * 16_000L / sampleRate).toInt(); return ShortArray(outFrames) { index -> val pos = index.toDouble() * sampleRate / 16_000.0; val left = pos.toInt(); val frac = (pos - left).toFloat(); val a = mono[minOf(left, frames - 1)]; val b = mono[minOf(left + 1, frames - 1)]; (a + (b - a) * frac).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort() }
}
