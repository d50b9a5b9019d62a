/*
 * Models each phase of a call for the calling screen as one subtype of a sealed interface, so code
 * that branches on the state with a `when` can cover every phase. Every subtype except Idle
 * carries the same four fields: callId, contactName, contactAvatar and callType. This lets the
 * screen keep showing the contact whatever the phase. Outgoing and Ending fill in their timestamp
 * with Clock.System.now() when the object is built unless the caller passes one, while Connecting,
 * Connected, Reconnecting, OnHold and Missed always need an explicit Instant. Reconnecting holds
 * the whole Connected snapshot in previousState, so media, recording and quality flags can be
 * restored when the link returns. Ended keeps the final duration and optional references to the
 * recording, transcript and summary, each null when absent.
 */
package com.daldato.ui.calling

import androidx.compose.runtime.internal.StabilityInferred
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.UserId
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * High-level UI state for the calling screen, one subtype per call phase.
 */
@Serializable
sealed interface CallUiState {
    // ---- Entry States ----
    /** No active call. */
    data class Idle(val placeholder: Boolean = true) : CallUiState

    /** Outgoing call in progress, waiting for remote to accept. */
    data class Outgoing(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val startedAt: Instant = Clock.System.now(),
    ) : CallUiState

    /** Incoming call being rung — accept/decline decision needed. */
    data class Incoming(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val initiatorUserId: UserId,
    ) : CallUiState

    // ---- Connection States ----
    /** Call is being set up. */
    data class Connecting(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val startedAt: Instant,
    ) : CallUiState

    /** Active call — both parties are connected. */
    data class Connected(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val connectedAt: Instant,
        val localMediaState: MediaState,
        val remoteMediaState: MediaState,
        val isRecording: Boolean = false,
        val isTranscriptActive: Boolean = false,
        val networkQuality: NetworkQuality = NetworkQuality.UNKNOWN,
        val e2eeVerified: Boolean = false,
    ) : CallUiState

    /** Connection dropped; keeps the last connected state. */
    data class Reconnecting(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val connectedAt: Instant,
        val previousState: Connected,
    ) : CallUiState

    // ---- Hold State ----
    data class OnHold(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val connectedAt: Instant,
        val heldByRemote: Boolean = false,
    ) : CallUiState

    // ---- Terminal States ----
    data class Ending(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val endedAt: Instant = Clock.System.now(),
    ) : CallUiState

    /** Call has ended. */
    data class Ended(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val duration: Long,
        val endReason: CallEndReason,
        val recordingRef: String?,
        val transcriptRef: String?,
        val summaryRef: String?,
    ) : CallUiState

    // ---- Error States ----
    data class Failed(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val errorMessage: String,
        val isRetryable: Boolean = true,
    ) : CallUiState

    /**
     * Declined carries only the four shared fields, with no timestamp or reason, so anything shown
     * about when the call was declined must come from elsewhere.
     */
    data class Declined(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
    ) : CallUiState

    /**
     * Unlike Outgoing and Ending, `at` has no default, so the caller must supply the instant the
     * call was missed rather than the moment this state is built.
     */
    data class Missed(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val at: Instant,
    ) : CallUiState
}
