/*
 * Stand-in for the native WebRTC engine (libwebrtc through webrtc-java) where its natives can't
 * load, e.g. without the system audio libraries. Each peer writes a minimal DTLS-SRTP session
 * description with its own random certificate fingerprint and one audio (and, for video, one
 * video) section, offers one loopback host candidate, and reports the connection up once both
 * descriptions are set, as DTLS would. It carries no media: the microphone and camera switches
 * only record their state. Only the tests choose it; the program never does, nor does the
 * development runtime (DevelopmentCommunication passes no call media).
 */
package com.daldato.stubs.features

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.MediaConnectionPhase
import com.daldato.shared.services.IceServer
import com.daldato.shared.services.MediaSecurityAssessment
import com.daldato.shared.services.NativeIceCandidate
import com.daldato.shared.services.NativeWebRtcFactory
import com.daldato.shared.services.NativeWebRtcPeer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

class LoopbackWebRtcFactory : NativeWebRtcFactory {
    override fun create(servers: List<IceServer>): NativeWebRtcPeer = LoopbackPeer()

    private class LoopbackPeer : NativeWebRtcPeer {
        private val fingerprint = ContentProtection.random(32).joinToString(":") { "%02X".format(it) }
        private val phase = MutableStateFlow(MediaConnectionPhase.NEW)
        private val candidates = Channel<NativeIceCandidate>(Channel.UNLIMITED)
        private var local: String? = null
        private var remote: String? = null
        private var video = false
        var microphoneOn = false
        var cameraOn = false

        private fun description(video: Boolean) = buildString {
            append("v=0\r\no=- ${System.nanoTime()} 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
            append("a=fingerprint:sha-256 $fingerprint\r\n")
            append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\n")
            if (video) append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=mid:1\r\n")
        }

        // iceRestart is ignored and no ICE credentials are written, unlike libwebrtc, which issues
        // new ones on a restart.
        override suspend fun createOffer(video: Boolean, iceRestart: Boolean): String = description(video).also { this.video = video }
        override suspend fun createAnswer(): String = description(checkNotNull(remote).contains("m=video ") || video)

        override suspend fun setLocalDescription(type: String, sdp: String) {
            local = sdp
            candidates.trySend(NativeIceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 ${49152 + (fingerprint.hashCode() and 0x3fff)} typ host"))
            update()
        }

        override suspend fun setRemoteDescription(type: String, sdp: String) {
            remote = sdp
            update()
        }

        override suspend fun addIceCandidate(mid: String, index: Int, candidate: String) {
            // The candidate is checked only for its prefix and then dropped, with mid and index
            // ignored, unlike libwebrtc, which parses and uses it.
            require(candidate.startsWith("candidate:"))
        }

        // Connected once both sides' descriptions are known, as a completed DTLS handshake would be.
        private fun update() {
            phase.value = if (local != null && remote != null) MediaConnectionPhase.CONNECTED else MediaConnectionPhase.CONNECTING
        }

        override fun iceCandidates(): Flow<NativeIceCandidate> = candidates.receiveAsFlow()
        override fun connectionState(): StateFlow<MediaConnectionPhase> = phase
        override suspend fun microphone(enabled: Boolean) { microphoneOn = enabled }
        override suspend fun camera(enabled: Boolean, frontFacing: Boolean) { cameraOn = enabled }

        override fun security(): MediaSecurityAssessment {
            val connected = phase.value == MediaConnectionPhase.CONNECTED
            val peer = remote?.lineSequence()?.firstOrNull { it.startsWith("a=fingerprint:sha-256 ") }?.substringAfter("sha-256 ")?.trim()
            return MediaSecurityAssessment(connected, connected, if (connected) peer else null)
        }

        override fun close() {
            phase.value = MediaConnectionPhase.CLOSED
            candidates.close()
        }
    }
}
