/*
 * Creates WebRTC peers that share one native peer-connection factory, one audio device module and
 * one video frame cache. Each created peer is tracked in a set until its removal callback runs.
 * Closing closes the remaining peers, then disposes the native resources.
 */
package com.daldato.shared.services

import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.logging.Logging
import dev.onvoid.webrtc.media.audio.AudioDeviceModule
import java.io.Closeable

internal class WindowsWebRtcFactory(
    val video: CallVideoFrames = CallVideoFrames(),
) : NativeWebRtcFactory, Closeable {
    // Recording and playout are driven through this module; 0.14.0 peers have no audio switches.
    private val audioDevices = AudioDeviceModule()
    private val nativeFactory = PeerConnectionFactory(audioDevices).also {
        Logging.logToDebug(Logging.Severity.NONE)
    }
    private val peers = mutableSetOf<WindowsWebRtcPeer>()
    private var closed = false

    override fun create(servers: List<IceServer>): NativeWebRtcPeer =
        synchronized(peers) {
            // Calling create after close throws IllegalStateException.
            check(!closed)
            // The trailing callback receives the peer to untrack.
            WindowsWebRtcPeer(nativeFactory, servers, video, audioDevices) {
                synchronized(peers) {
                    peers.remove(it)
                    // Drop cached frames once the last peer is gone.
                    if (peers.isEmpty()) {
                        video.clear()
                    }
                }
            }.also { peers += it }
        }

    override fun close() {
        val owned = synchronized(peers) {
            // A repeated close returns here, so disposal runs at most once.
            if (closed) return
            closed = true
            peers.toList().also { peers.clear() }
        }
        // Peers close outside the lock, so a removal callback they trigger can take it without
        // blocking; the set is already empty by then.
        owned.forEach { it.close() }
        // Disposed only after every owned peer is closed, with the factory before the audio module
        // it was built with.
        nativeFactory.dispose()
        audioDevices.dispose()
    }
}
