package com.daldato.ui.calls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.UserId
import com.daldato.ui.calling.CallAction
import com.daldato.ui.calling.CallCapabilities
import com.daldato.ui.calling.CallEndReason
import com.daldato.ui.calling.CallFeatureSupport
import com.daldato.ui.calling.CallParticipantUi
import com.daldato.ui.calling.CallUiState
import com.daldato.ui.calling.TranscriptSegmentUi
import com.daldato.ui.calling.TranscriptState
import com.daldato.ui.format.UiFormat
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant


/** The live call seen from the screen. */
interface AppCalls {
    /** The call that is ringing, conversing, or showing its outcome. Null otherwise. */
    val current: StateFlow<AppCallSnapshot?>

    /** Who this device is; skipped when picking a call peer. */
    val self: UserId?

    /** Whether the listener can carry video at all. */
    val videoSupported: Boolean

    /**
     * Ask for the microphone — and the camera when [video] — before joining.
     * False means we must not join. Listeners without permission gates answer true.
     */
    suspend fun ensurePermissions(video: Boolean): Boolean = true

    /** Place a one-to-one call to [user]. False when another call is active. */
    fun start(user: UserId, video: Boolean): Boolean

    /** Accept a ringing incoming call. */
    fun accept()

    /** Decline a ringing incoming call. */
    fun reject()

    /** End the active call and hang up. */
    fun end()

    /**
     * Only changes this side's microphone and camera state as shown in the snapshot.
     */
    fun setMuted(muted: Boolean)
    /**
     * The camera toggle matters only on video calls; audio calls have no camera to switch.
     */
    fun setCamera(on: Boolean)

    /** Forget a finished call's outcome screen. */
    fun dismiss()

    /** Whether the connection is in low-data shape right now. Null when unknown. */
    val lowData: Boolean? get() = null

    /** Request low-data mode mid-call. No-op by default. */
    fun setLowData(enabled: Boolean) {}

    /** Ask the peer to consent to a live transcript. */
    fun requestTranscript() {}

    /** Consent (or decline) to the peer's transcript request. */
    fun respondTranscript(accept: Boolean) {}

    /** Withdraw an active transcript. */
    fun stopTranscript() {}

    /** Save one transcript line into my notes. False when nothing is saved. */
    suspend fun saveToMe(text: String): Boolean = false

    /** A display name for a user id. */
    suspend fun nameOf(user: UserId): String
}

/**
 * The calling engine for the composition; `null` when none is installed.
 */
val LocalAppCalls = staticCompositionLocalOf<AppCalls?> { null }

/** Plain transcript text, as saved to the user's own chat on share. */
fun transcriptText(peerName: String, lines: List<AppTranscriptLine>): String =
    buildString {
        // The header template carries a {name} placeholder replaced by the peer's name. Example
        // output: header, blank line, then "[0:05] You: hi" per line, joined by newlines with no
        // trailing one.
        append(Strings.transcript_header.replace("{name}", peerName))
        append("\n\n")
        lines.joinTo(this, "\n") { line ->
            val who = if (line.fromSelf) Strings.you else peerName
            "[${UiFormat.duration(line.atMs)}] $who: ${line.text}"
        }
    }

private fun AppCallSnapshot.type(): CallType =
    if (video) CallType.VOIP_VIDEO else CallType.VOIP_AUDIO

/** The engine snapshot mapped onto the kit's [CallUiState]. */
fun AppCallSnapshot.toUiState(name: String): CallUiState = when (stage) {
    AppCallStage.RINGING_OUT -> CallUiState.Outgoing(
        callId = room,
        contactName = name,
        contactAvatar = null,
        callType = type(),
        startedAt = Instant.fromEpochMilliseconds(startedAt),
    )
    AppCallStage.RINGING_IN -> CallUiState.Incoming(
        callId = room,
        contactName = name,
        contactAvatar = null,
        callType = type(),
        initiatorUserId = peer,
    )
    AppCallStage.CONNECTING -> CallUiState.Connecting(
        callId = room,
        contactName = name,
        contactAvatar = null,
        callType = type(),
        startedAt = Instant.fromEpochMilliseconds(startedAt),
    )
    AppCallStage.CONNECTED -> CallUiState.Connected(
        callId = room,
        contactName = name,
        contactAvatar = null,
        callType = type(),
        connectedAt = Instant.fromEpochMilliseconds(connectedAt ?: startedAt),
        localMediaState = when {
            video && cameraOn -> MediaState.VIDEO_ON
            muted -> MediaState.AUDIO_OFF
            else -> MediaState.AUDIO_ON
        },
        remoteMediaState = if (video) MediaState.VIDEO_ON else MediaState.AUDIO_ON,
    )
    AppCallStage.ENDED -> when (outcome) {
        // No answer, unavailable and failed show as failures; only an
        // unavailable peer is not retryable. Declined and busy both read
        // as declined.
        AppCallOutcome.NO_ANSWER,
        AppCallOutcome.UNAVAILABLE,
        AppCallOutcome.FAILED -> CallUiState.Failed(
            callId = room,
            contactName = name,
            contactAvatar = null,
            callType = type(),
            errorMessage = when (outcome) {
                AppCallOutcome.NO_ANSWER -> Strings.call_no_answer
                AppCallOutcome.UNAVAILABLE -> Strings.call_peer_unavailable
                else -> Strings.call_could_not_connect
            },
            isRetryable = outcome != AppCallOutcome.UNAVAILABLE,
        )
        AppCallOutcome.DECLINED,
        AppCallOutcome.BUSY -> CallUiState.Declined(
            callId = room,
            contactName = name,
            contactAvatar = null,
            callType = type(),
        )
        AppCallOutcome.MISSED -> CallUiState.Missed(
            callId = room,
            contactName = name,
            contactAvatar = null,
            callType = type(),
            at = Instant.fromEpochMilliseconds(startedAt),
        )
        else -> CallUiState.Ended(
            callId = room,
            contactName = name,
            contactAvatar = null,
            callType = type(),
            duration = (connectedAt?.let { (endedAt ?: System.currentTimeMillis()) - it } ?: 0L)
                .coerceAtLeast(0),
            endReason = CallEndReason.NORMAL,
            recordingRef = null,
            transcriptRef = null,
            summaryRef = null,
        )
    }
}

/** The transcript negotiation state mapped onto the kit's [TranscriptState]. */
fun AppCallSnapshot.transcriptState(name: String): TranscriptState = when (transcript) {
    AppTranscript.ASKED_BY_ME -> TranscriptState.Consent(askedByPeer = false)
    AppTranscript.ASKED_BY_PEER -> TranscriptState.Consent(askedByPeer = true)
    // With no captured lines an unavailable transcript reads as failed; with lines it keeps
    // showing them.
    AppTranscript.UNAVAILABLE ->
        if (lines.isEmpty()) TranscriptState.Failed(Strings.transcript_unavailable_now)
        // Lines already captured stay visible, no longer live.
        else segments(name, live = false)
    // Lines are live only while connected; after the call ends an active transcript is shown
    // frozen.
    AppTranscript.ACTIVE -> segments(name, live = stage == AppCallStage.CONNECTED)
    AppTranscript.OFF ->
        if (lines.isEmpty()) TranscriptState.Inactive() else segments(name, live = false)
}

private fun AppCallSnapshot.segments(name: String, live: Boolean): TranscriptState.Active =
    TranscriptState.Active(
        segments = lines.mapIndexed { index, line ->
            TranscriptSegmentUi(
                id = index.toString(),
                startMs = line.atMs,
                endMs = line.atMs,
                speakerId = if (line.fromSelf) "local" else peer.value,
                speakerName = if (line.fromSelf) Strings.you else name,
                text = line.text,
                confidence = 1f,
                language = line.language,
            )
        },
        isLive = live,
    )

/** The kit capabilities the engine backs; everything else stays at the
 *  kit's defaults. */
fun AppCallSnapshot.capabilities(name: String) = CallCapabilities(
    isMuted = muted,
    isVideoEnabled = video && cameraOn,
    transcriptState = transcriptState(name),
    features = CallFeatureSupport(
        microphoneControl = true,
        camera = video,
        transcript = stage == AppCallStage.CONNECTED || lines.isNotEmpty(),
        shareToChat = lines.isNotEmpty(),
    ),
    participants = listOf(
        CallParticipantUi(
            id = "local",
            name = Strings.you,
            isLocal = true,
            connected = stage == AppCallStage.CONNECTED || (video && cameraOn),
            audioMuted = muted,
            videoOn = if (video) cameraOn else null,
        ),
        CallParticipantUi(
            id = peer.value,
            name = name,
            isLocal = false,
            connected = stage == AppCallStage.CONNECTED,
            videoOn = if (video) null else false,
        ),
    ),
)

/** The call surface over the running app; renders nothing without a call.
 *  Dismiss clears an ended call and hangs up anything else. */
@Composable
fun AppCallOverlay(
    calls: AppCalls? = null,
    present:
        @Composable (
            CallUiState,
            CallCapabilities,
            (CallAction) -> Unit,
            () -> Unit,
        ) -> Unit = { ui, caps, onAction, dismiss ->
            AppCallSurface(ui, caps, onActionCallback = onAction, onDismiss = dismiss)
        },
) {
    // No engine or no current call renders nothing and installs no effects.
    if (calls == null) return
    val snapshot by calls.current.collectAsState()
    val call = snapshot ?: return
    // Keyed on the peer so a different caller starts from the placeholder, not the previous peer's
    // name, until nameOf returns.
    var name by remember(call.peer) { mutableStateOf(Strings.unknown_caller) }
    LaunchedEffect(call.peer) { name = calls.nameOf(call.peer) }
    val scope = rememberCoroutineScope()

    // An ended call without transcript lines clears itself after four seconds.
    if (call.stage == AppCallStage.ENDED && call.lines.isEmpty()) {
        // Keyed on room and outcome so a new call or a changed outcome restarts the four-second
        // wait; leaving the branch cancels it, so transcript lines arriving first keep the call
        // up.
        LaunchedEffect(call.room, call.outcome) {
            delay(4_000)
            calls.dismiss()
        }
    }

    // Panel and saved flags reset whenever the room changes, so one call's state never carries
    // into the next.
    var transcriptOpen by remember(call.room) { mutableStateOf(false) }
    var saved by remember(call.room) { mutableStateOf(false) }
    // A peer's transcript request opens the panel so the consent prompt is seen; keyed on room and
    // transcript so it fires once per change.
    LaunchedEffect(call.room, call.transcript) {
        if (call.transcript == AppTranscript.ASKED_BY_PEER) transcriptOpen = true
    }

    val onAction: (CallAction) -> Unit = { action ->
        when (action) {
            is CallAction.Accept -> scope.launch {
                // Accepting without the needed permissions would leave a call with no media, so a
                // refusal rejects the call instead.
                if (calls.ensurePermissions(call.video)) calls.accept() else calls.reject()
            }
            is CallAction.Decline -> calls.reject()
            is CallAction.End -> calls.end()
            is CallAction.ToggleMute -> calls.setMuted(action.muted)
            is CallAction.ToggleVideo -> calls.setCamera(action.videoOn)
            is CallAction.ToggleTranscript -> {
                transcriptOpen = action.open
                // Opening the panel asks for a transcript only when none is running or the last
                // attempt was unavailable; asked or active states are left alone.
                if (
                    action.open &&
                    (call.transcript == AppTranscript.OFF || call.transcript == AppTranscript.UNAVAILABLE)
                ) calls.requestTranscript()
            }
            is CallAction.RespondTranscript -> calls.respondTranscript(action.accept)
            is CallAction.StopTranscript -> calls.stopTranscript()
            is CallAction.ShareToChat -> if (call.lines.isNotEmpty() && !saved) {
                scope.launch { saved = calls.saveToMe(transcriptText(name, call.lines)) }
            }
            // Clear the finished call, then dial the same peer again.
            is CallAction.CallBack, is CallAction.Retry -> {
                // The finished call is cleared before dialing, so start never runs while the ended
                // snapshot is still current.
                calls.dismiss()
                calls.start(call.peer, call.video)
            }
            else -> Unit
        }
    }
    // Mapping runs on every recomposition, so an ended call's duration without endedAt keeps
    // advancing.
    val uiState = call.toUiState(name)
    // Once the transcript is saved, the ended state is marked with "me".
    val callForUi =
        if (uiState is CallUiState.Ended && saved) uiState.copy(transcriptRef = "me") else uiState
    present(
        callForUi,
        call.capabilities(name).copy(isTranscriptOpen = transcriptOpen),
        onAction,
    ) {
        // Dismiss on an ended call only clears it; on any other stage it hangs up, so closing the
        // surface never leaves a live call behind.
        if (call.stage == AppCallStage.ENDED) calls.dismiss() else calls.end()
    }
}
