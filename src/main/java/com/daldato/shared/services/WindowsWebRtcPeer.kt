/*
 * Wraps a native WebRTC peer connection for one desktop call. It builds the connection from the
 * ICE servers, passes local ICE candidates out through a bounded channel and mirrors the
 * connection state into a state flow. It routes camera frames, remote video and microphone PCM
 * into sinks and a flow. Native callbacks and the suspend methods share the track and device
 * fields under one lock, and an atomic flag marks closure. Offer, answer and description calls
 * turn observer callbacks into coroutines with a 15-second timeout, and cancelling any of them
 * closes the whole peer.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.MediaConnectionPhase

import dev.onvoid.webrtc.CreateSessionDescriptionObserver
import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.PeerConnectionObserver
import dev.onvoid.webrtc.RTCAnswerOptions
import dev.onvoid.webrtc.RTCBundlePolicy
import dev.onvoid.webrtc.RTCConfiguration
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCIceServer
import dev.onvoid.webrtc.RTCOfferOptions
import dev.onvoid.webrtc.RTCPeerConnection
import dev.onvoid.webrtc.RTCPeerConnectionState
import dev.onvoid.webrtc.RTCRtcpMuxPolicy
import dev.onvoid.webrtc.RTCRtpTransceiver
import dev.onvoid.webrtc.RTCRtpTransceiverDirection
import dev.onvoid.webrtc.RTCRtpTransceiverInit
import dev.onvoid.webrtc.RTCSdpType
import dev.onvoid.webrtc.RTCSessionDescription
import dev.onvoid.webrtc.RTCStatsType
import dev.onvoid.webrtc.SetSessionDescriptionObserver
import dev.onvoid.webrtc.media.MediaDevices
import dev.onvoid.webrtc.media.MediaType
import dev.onvoid.webrtc.media.audio.AudioDeviceModule
import dev.onvoid.webrtc.media.audio.AudioOptions
import dev.onvoid.webrtc.media.audio.AudioTrack
import dev.onvoid.webrtc.media.audio.AudioTrackSink
import dev.onvoid.webrtc.media.audio.AudioTrackSource
import dev.onvoid.webrtc.media.video.CustomVideoSource
import dev.onvoid.webrtc.media.video.VideoCaptureCapability
import dev.onvoid.webrtc.media.video.VideoDeviceSource
import dev.onvoid.webrtc.media.video.VideoTrack

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

internal class WindowsWebRtcPeer(
    private val factory: PeerConnectionFactory,
    servers: List<IceServer>,
    private val frames: CallVideoFrames,
    private val audioDevices: AudioDeviceModule,
    private val released: (WindowsWebRtcPeer) -> Unit,
) : NativeWebRtcPeer {
    /**
     * Set once by close through compareAndSet. Native callbacks read it without the lock so that
     * events arriving after teardown are ignored.
     */
    private val closed = AtomicBoolean(false)
    /**
     * Serializes the public methods with onTrack, so track and device fields are never swapped
     * while close is tearing them down.
     */
    private val guard = Any()
    /**
     * Holds up to 64 undelivered candidates. If a send fails because the buffer is full, the phase
     * becomes FAILED, and ensureOpen then rejects every later call.
     */
    private val candidates = Channel<NativeIceCandidate>(64)
    private val phase = MutableStateFlow(MediaConnectionPhase.NEW)
    /**
     * Starts as not connected, not encrypted and with no fingerprint. It is reset to that value on
     * any state other than CONNECTED and again on close.
     */
    private val assessment = AtomicReference(MediaSecurityAssessment(false, false, null))
    private var source: AudioTrackSource? = null
    private var audio: AudioTrack? = null
    private var camera: VideoDeviceSource? = null
    private var localVideo: VideoTrack? = null
    private var remoteVideo: VideoTrack? = null
    /**
     * Becomes true once any video sender or receive-only video transceiver exists, so createOffer
     * adds at most one receive-only video transceiver.
     */
    private var videoAdded = false
    private val localSink = BgraSink(frames.local)
    private val remoteSink = BgraSink(frames.remote)
    /**
     * Has no replay and 64 extra slots, and drops the oldest frame when full, so tryEmit from the
     * audio callback never suspends. A slow collector loses older frames instead.
     */
    private val micFrames = MutableSharedFlow<ShortArray>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override fun microphoneAudio(): Flow<ShortArray> = micFrames

    // Only 16-bit mono/stereo PCM at a sane sample rate is converted and forwarded.
    private val micSink = AudioTrackSink { data, bits, rate, channels, _ ->
        if (bits == 16 && channels in 1..2 && rate in 8000..192_000) {
            // runCatching keeps a conversion or emit exception from propagating into the native
            // audio callback.
            runCatching { micFrames.tryEmit(pcm16kMono(data, rate, channels)) }
        }
    }
    private val peer = factory
        .createPeerConnection(
            RTCConfiguration().apply {
                // The credential of each configured server is passed to the native side as its
                // password.
                iceServers = servers.map {
                    RTCIceServer().apply {
                        urls = it.urls
                        username = it.username
                        password = it.credential
                    }
                }
                // MAX_BUNDLE with mandatory RTCP mux puts all media and control traffic on a
                // single transport.
                bundlePolicy = RTCBundlePolicy.MAX_BUNDLE
                rtcpMuxPolicy = RTCRtcpMuxPolicy.REQUIRE
            },
            object : PeerConnectionObserver {
                override fun onIceCandidate(candidate: RTCIceCandidate) {
                    // Candidates produced after close are dropped rather than sent into a closed
                    // channel.
                    if (!closed.get() && candidates.trySend(
                            NativeIceCandidate(
                                candidate.sdpMid,
                                candidate.sdpMLineIndex,
                                candidate.sdp,
                            ),
                        ).isFailure
                    ) phase.value = MediaConnectionPhase.FAILED
                }

                override fun onConnectionChange(state: RTCPeerConnectionState) {
                    phase.value = when (state) {
                        RTCPeerConnectionState.NEW -> MediaConnectionPhase.NEW
                        RTCPeerConnectionState.CONNECTING -> MediaConnectionPhase.CONNECTING
                        RTCPeerConnectionState.CONNECTED -> MediaConnectionPhase.CONNECTED
                        RTCPeerConnectionState.DISCONNECTED -> MediaConnectionPhase.DISCONNECTED
                        RTCPeerConnectionState.FAILED -> MediaConnectionPhase.FAILED
                        RTCPeerConnectionState.CLOSED -> MediaConnectionPhase.CLOSED
                    }
                    // Clearing the assessment on DISCONNECTED, FAILED and the other states keeps
                    // security() from reporting an earlier encrypted session.
                    if (state != RTCPeerConnectionState.CONNECTED) {
                        assessment.set(MediaSecurityAssessment(false, false, null))
                    }
                }

                // Only video tracks are taken. A newer remote video track replaces the previous
                // one, and the old sink is detached first so that only one track writes into the
                // remote frames.
                override fun onTrack(transceiver: RTCRtpTransceiver) {
                    (transceiver.receiver.track as? VideoTrack)?.let { track ->
                        synchronized(guard) {
                            if (!closed.get()) {
                                remoteVideo?.removeSink(remoteSink)
                                remoteVideo = track
                                track.addSink(remoteSink)
                            }
                        }
                    }
                }
            },
        )
        .also {
            // Device recording and playout stay off until the microphone is first enabled, so
            // creating a peer never opens audio hardware.
            // A receive-only audio transceiver exists from the start so remote audio can be
            // negotiated even if the microphone is never enabled; it carries a disabled track.
            it.addTransceiver(
                factory.createAudioTrack("saatva-audio-receive", factory.createAudioSource(AudioOptions())).also { track -> track.setEnabled(false) },
                RTCRtpTransceiverInit().apply { direction = RTCRtpTransceiverDirection.RECV_ONLY },
            )
        }
    /**
     * Set after the first enable even if starting playout threw, so playout is attempted once per
     * peer. close stops playout only when this flag is set.
     */
    private var playout = false

    /**
     * Throws IllegalStateException once the peer is closed or the connection has failed.
     */
    private fun ensureOpen() {
        check(!closed.get() && phase.value != MediaConnectionPhase.FAILED) { "Media engine unavailable" }
    }

    override fun iceCandidates(): Flow<NativeIceCandidate> = candidates.receiveAsFlow()
    override fun connectionState(): StateFlow<MediaConnectionPhase> = phase.asStateFlow()

    /**
     * The first enable creates a processed audio source and a sending track. Later calls only
     * toggle that track and start or stop recording. Disabling never stops playout.
     */
    override suspend fun microphone(enabled: Boolean) = synchronized(guard) {
        ensureOpen()
        if (enabled && audio == null) {
            val createdSource = factory.createAudioSource(
                AudioOptions().apply {
                    echoCancellation = true
                    noiseSuppression = true
                    autoGainControl = true
                },
            )
            // The track is disposed if any later step throws, so a failed enable leaves audio and
            // source null for a clean retry.
            val track = factory.createAudioTrack("saatva-audio", createdSource)
            try {
                // The sink is attached only after the sender exists, so microphone frames flow
                // only for a track that was actually added.
                peer.addTrack(track, listOf("saatva-media"))
                track.addSink(micSink)
                audio = track
                source = createdSource
            } catch (error: Exception) {
                track.dispose()
                throw error
            }
        }
        // Disabling mutes the existing track rather than removing its sender, which keeps the
        // negotiated media unchanged.
        audio?.setEnabled(enabled)
        // Recording and playout run through the factory's audio device module. Without a device
        // they fail, and the call carries what it has.
        runCatching { if (enabled) { audioDevices.initRecording(); audioDevices.startRecording() } else audioDevices.stopRecording() }
        if (enabled && !playout) {
            runCatching { audioDevices.initPlayout(); audioDevices.startPlayout() }
            playout = true
        }
    }

    override suspend fun lowData(enabled: Boolean) = synchronized(guard) {
        ensureOpen()
        // For example, enabling caps video encodings at 250000 bps, 15 fps and half resolution,
        // and caps other senders at 24000 bps. Disabling writes null, which removes all of these
        // caps.
        peer.senders.forEach { sender ->
            val video = sender.track?.kind == "video"
            val parameters = sender.parameters
            parameters.encodings?.forEach { encoding ->
                encoding.maxBitrate = if (!enabled) null else {
                    if (video) 250_000 else 24_000
                }
                if (video) {
                    encoding.maxFramerate = if (enabled) 15.0 else null
                    encoding.scaleResolutionDownBy = if (enabled) 2.0 else null
                }
            }
            // The edited parameters take effect only when they are assigned back to the sender.
            sender.parameters = parameters
        }
    }

    /**
     * Disabling keeps the track and its sender, stops capture and clears the local frame. Enabling
     * again restarts the same device source.
     */
    override suspend fun camera(enabled: Boolean, frontFacing: Boolean): Unit = synchronized(guard) {
        ensureOpen()
        if (!enabled) {
            localVideo?.setEnabled(false)
            camera?.stop()
            frames.local.value = null
            return
        }
        if (camera == null) {
            val device = MediaDevices.getVideoCaptureDevices().firstOrNull()
                ?: throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
            // For example, given the modes 1920x1080@30, 1280x720@30 and 640x480@30, the filter
            // drops 1920 and picks 1280x720, since 921600 pixels exceeds 307200. If nothing
            // matches, the first listed mode is used, and with no modes at all it falls back to
            // 640x480@30.
            val capabilities = MediaDevices.getVideoCaptureCapabilities(device)
            // Prefer the largest mode up to 1280 wide at 15-30 fps.
            val capability = capabilities
                .filter { it.width <= 1280 && it.frameRate in 15..30 }
                .maxByOrNull { it.width * it.height }
                ?: capabilities.firstOrNull()
                ?: VideoCaptureCapability(640, 480, 30)
            val createdCamera = VideoDeviceSource()
            // The inner handler disposes the track and the outer one disposes the source. On any
            // failure the camera stays null, so the next enable retries from scratch.
            try {
                createdCamera.setVideoCaptureDevice(device)
                createdCamera.setVideoCaptureCapability(capability)
                val track = factory.createVideoTrack("saatva-video", createdCamera)
                try {
                    peer.addTrack(track, listOf("saatva-media"))
                    track.addSink(localSink)
                    localVideo = track
                    camera = createdCamera
                    videoAdded = true
                } catch (error: Exception) {
                    track.dispose()
                    throw error
                }
            } catch (error: Exception) {
                createdCamera.dispose()
                throw error
            }
        }
        camera?.start()
        localVideo?.setEnabled(true)
    }

    override suspend fun createOffer(video: Boolean, iceRestart: Boolean) =
        withTimeout(15_000) {
            suspendCancellableCoroutine { continuation ->
                synchronized(guard) {
                    ensureOpen()
                    // When video is wanted but no camera track exists yet, a disabled receive-only
                    // video transceiver lets the remote side still offer its video.
                    if (video && !videoAdded) {
                        peer.addTransceiver(
                            factory.createVideoTrack("saatva-video-receive", CustomVideoSource()).also { track -> track.setEnabled(false) },
                            RTCRtpTransceiverInit().apply {
                                direction = RTCRtpTransceiverDirection.RECV_ONLY
                            },
                        )
                        videoAdded = true
                    }
                    peer.createOffer(
                        RTCOfferOptions().apply { this.iceRestart = iceRestart },
                        descriptionObserver(continuation),
                    )
                }
                // A 15-second timeout or caller cancellation closes the entire peer, not just this
                // request.
                continuation.invokeOnCancellation { close() }
            }
        }

    override suspend fun createAnswer() = withTimeout(15_000) {
        suspendCancellableCoroutine { continuation ->
            synchronized(guard) {
                ensureOpen()
                peer.createAnswer(RTCAnswerOptions(), descriptionObserver(continuation))
            }
            continuation.invokeOnCancellation { close() }
        }
    }

    /**
     * The isActive checks drop callbacks that arrive after a timeout or cancellation. A success
     * that lands after close becomes MEDIA_UNAVAILABLE. The native error text is discarded.
     */
    private fun descriptionObserver(continuation: CancellableContinuation<String>) =
        object : CreateSessionDescriptionObserver {
            override fun onSuccess(description: RTCSessionDescription) {
                if (continuation.isActive) {
                    if (closed.get()) {
                        continuation.resumeWithException(
                            CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE),
                        )
                    } else {
                        continuation.resume(description.sdp)
                    }
                }
            }

            override fun onFailure(error: String) {
                if (continuation.isActive) {
                    continuation.resumeWithException(
                        CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE),
                    )
                }
            }
        }

    private suspend fun description(type: String, sdp: String, local: Boolean) =
        withTimeout(15_000) {
            // This runs before suspending, so a type other than offer or answer, or an SDP that is
            // empty or longer than 32000 characters, throws IllegalArgumentException without
            // touching the peer.
            require(type in setOf("offer", "answer") && sdp.length in 1..32_000)
            suspendCancellableCoroutine<Unit> { continuation ->
                val observer = object : SetSessionDescriptionObserver {
                    override fun onSuccess() {
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onFailure(error: String) {
                        if (continuation.isActive) {
                            continuation.resumeWithException(
                                CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE),
                            )
                        }
                    }
                }
                // The observer is built outside the lock. Only the open check and the native call
                // run under it.
                synchronized(guard) {
                    ensureOpen()
                    val value = RTCSessionDescription(
                        if (type == "offer") RTCSdpType.OFFER else RTCSdpType.ANSWER,
                        sdp,
                    )
                    if (local) peer.setLocalDescription(value, observer) else peer.setRemoteDescription(value, observer)
                }
                // As with offer and answer, a timeout while setting either description closes the
                // peer.
                continuation.invokeOnCancellation { close() }
            }
        }

    override suspend fun setLocalDescription(type: String, sdp: String) =
        description(type = type, sdp = sdp, local = true)
    override suspend fun setRemoteDescription(type: String, sdp: String) =
        description(type = type, sdp = sdp, local = false)

    override suspend fun addIceCandidate(mid: String, index: Int, candidate: String) = synchronized(guard) {
        ensureOpen()
        // For example, an index of 65, an empty candidate, or a string not starting with
        // "candidate:" throws IllegalArgumentException before anything reaches the peer.
        require(
            mid.length <= 80 && index in 0..64 &&
                candidate.length in 1..2_000 && candidate.startsWith("candidate:")
        )
        peer.addIceCandidate(RTCIceCandidate(mid, index, candidate))
    }

    // Stats are delivered asynchronously; the value returned is the last completed assessment.
    override fun security(): MediaSecurityAssessment = synchronized(guard) {
        ensureOpen()
        peer.getStats { report ->
            if (!closed.get()) {
                // Picks the first transport whose DTLS state is connected. For example, if its
                // srtpCipher is non-blank but the remote certificate's algorithm is sha-1, the
                // result is connected, encrypted, with a null fingerprint.
                val transport = report.stats.values.firstOrNull {
                    it.type == RTCStatsType.TRANSPORT &&
                        it.attributes["dtlsState"] == "connected"
                }
                // The certificate is looked up in the same report by the id that the transport
                // points to. Any missing link leaves the fingerprint null.
                val certificate = (transport?.attributes?.get("remoteCertificateId") as? String)
                    ?.let(report.stats::get)
                assessment.set(
                    MediaSecurityAssessment(
                        transport != null,
                        (transport?.attributes?.get("srtpCipher") as? String).isNullOrBlank().not(),
                        (certificate?.attributes?.get("fingerprint") as? String)
                            .takeIf { certificate?.attributes?.get("fingerprintAlgorithm") == "sha-256" },
                    ),
                )
            }
        }
        // This may be the value from before the report requested here has completed, so the first
        // call after connecting can still report not connected.
        assessment.get()
    }

    override fun close() {
        synchronized(guard) {
            // The early return leaves close entirely, so teardown and the released callback each
            // run once.
            if (!closed.compareAndSet(false, true)) return
            // Devices are stopped and sinks are detached before the peer is closed and the tracks
            // are disposed, so no callback writes into frames during teardown.
            runCatching { audioDevices.stopRecording() }
            if (playout) runCatching { audioDevices.stopPlayout() }
            remoteVideo?.removeSink(remoteSink)
            localVideo?.removeSink(localSink)
            camera?.stop()
            audio?.removeSink(micSink)
            peer.close()
            localVideo?.dispose()
            camera?.dispose()
            frames.clear()
            audio?.dispose()
            phase.value = MediaConnectionPhase.CLOSED
            assessment.set(MediaSecurityAssessment(false, false, null))
            // Closing the channel ends every collector of iceCandidates.
            candidates.close()
        }
        // Called outside the lock, after all native resources have been released.
        released(this)
    }
}
