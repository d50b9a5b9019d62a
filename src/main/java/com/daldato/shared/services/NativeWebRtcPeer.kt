/*
 * Closeable contract for one WebRTC peer, exchanging SDP as type and sdp strings and ICE
 * candidates as mid, index and text. Implementers must supply offer and answer creation, both
 * description setters, addIceCandidate and security(). Every other member has a default that
 * leaves the feature out.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.MediaConnectionPhase

import java.io.Closeable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

interface NativeWebRtcPeer : Closeable {
    suspend fun createOffer(video: Boolean, iceRestart: Boolean): String
    suspend fun createAnswer(): String
    suspend fun setLocalDescription(type: String, sdp: String)
    suspend fun setRemoteDescription(type: String, sdp: String)
    suspend fun addIceCandidate(mid: String, index: Int, candidate: String)
    /**
     * By default there is no candidate stream, no connection state and no microphone audio.
     */
    fun iceCandidates(): Flow<NativeIceCandidate> = emptyFlow()
    fun connectionState(): StateFlow<MediaConnectionPhase>? = null
    /**
     * The default microphone and camera toggles throw CommunicationsException with
     * MEDIA_UNAVAILABLE, so callers get a failure rather than a no-op. The default lowData does
     * nothing.
     */
    suspend fun microphone(enabled: Boolean): Unit = throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
    suspend fun camera(enabled: Boolean, frontFacing: Boolean = true): Unit = throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
    suspend fun lowData(enabled: Boolean) = Unit
    fun microphoneAudio(): Flow<ShortArray>? = null
    fun security(): MediaSecurityAssessment
}
