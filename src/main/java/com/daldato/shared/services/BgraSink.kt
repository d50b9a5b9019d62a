/*
 * Receives WebRTC video frames, keeps at most one per 66 ms (about 15 per second), converts
 * accepted I420 buffers to ARGB bytes and publishes them through a state flow.
 */
package com.daldato.shared.services

import dev.onvoid.webrtc.media.FourCC
import dev.onvoid.webrtc.media.video.VideoBufferConverter
import dev.onvoid.webrtc.media.video.VideoFrame
import dev.onvoid.webrtc.media.video.VideoTrackSink
import kotlinx.coroutines.flow.MutableStateFlow

class BgraSink(
    private val target: MutableStateFlow<CallVideoFrame?>,
) : VideoTrackSink {
    /**
     * Nanosecond time of the last accepted frame; zero lets the first frame through.
     */
    @Volatile private var last = 0L

    override fun onVideoFrame(frame: VideoFrame) {
        val now = System.nanoTime()
        // Drop frames arriving less than ~66 ms after the last accepted one
        if (now - last < 66_000_000L) return
        last = now
        val buf = frame.buffer
        val w = buf.width
        val h = buf.height
        if (w !in 2..4096 || h !in 2..4096) return
        // Four bytes per pixel, so 640x480 needs 1,228,800 bytes.
        val out = ByteArray(w * h * 4)
        try {
            VideoBufferConverter
                .convertFromI420(buf, out, FourCC.ARGB)
            target.value = CallVideoFrame(w, h, out)
        } catch (_: Exception) {
        }
    }
}
