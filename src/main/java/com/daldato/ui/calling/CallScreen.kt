/*
 * Renders one call from a CallUiState. A header extension pulls the call id, name and type from
 * every non-idle state, and phaseText gives the status line. CallScreen stacks the name, status,
 * video, an optional transcript panel and the controls. CallCapabilities decides which controls
 * are enabled and whether video and the transcript show. Every button reports through onAction
 * with the call id taken from the header. LocalCallVideoRenderer supplies the platform video; when
 * none is provided no video is drawn, and an Idle state draws nothing at all.
 */
package com.daldato.ui.calling

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.CallType
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/** The platform video bridge for the call screen; null draws no video. */
val LocalCallVideoRenderer = staticCompositionLocalOf<CallVideoRenderer?> { null }

/**
 * Every non-idle state carries the same call id, contact name and call type. Idle gives null,
 * which makes CallScreen return without drawing. The expression has no else branch, so a new state
 * must be listed here.
 */
private val CallUiState.header: CallHeader?
    get() = when (this) {
        is CallUiState.Idle -> null
        is CallUiState.Outgoing -> CallHeader(callId, contactName, callType)
        is CallUiState.Incoming -> CallHeader(callId, contactName, callType)
        is CallUiState.Connecting -> CallHeader(callId, contactName, callType)
        is CallUiState.Connected -> CallHeader(callId, contactName, callType)
        is CallUiState.Reconnecting -> CallHeader(callId, contactName, callType)
        is CallUiState.OnHold -> CallHeader(callId, contactName, callType)
        is CallUiState.Ending -> CallHeader(callId, contactName, callType)
        is CallUiState.Ended -> CallHeader(callId, contactName, callType)
        is CallUiState.Failed -> CallHeader(callId, contactName, callType)
        is CallUiState.Declined -> CallHeader(callId, contactName, callType)
        is CallUiState.Missed -> CallHeader(callId, contactName, callType)
    }

/**
 * Idle gives an empty line. OnHold splits on which side put the call on hold, and Failed shows the
 * state's own error message rather than a fixed string.
 */
private fun phaseText(state: CallUiState): String = when (state) {
    is CallUiState.Idle -> ""
    is CallUiState.Outgoing -> Strings.call_ringing
    is CallUiState.Incoming -> Strings.incoming_call
    is CallUiState.Connecting -> Strings.call_connecting
    is CallUiState.Connected -> Strings.call_connected
    is CallUiState.Reconnecting -> Strings.call_reconnecting
    is CallUiState.OnHold -> if (state.heldByRemote) Strings.call_held_by_other else Strings.call_on_hold
    is CallUiState.Ending -> Strings.call_ending
    is CallUiState.Ended -> Strings.call_ended
    is CallUiState.Failed -> state.errorMessage
    is CallUiState.Declined -> Strings.call_declined
    is CallUiState.Missed -> Strings.missed_call
}

/**
 * Only these two types count as video; every other call type leaves the video area empty.
 */
private fun isVideoCall(type: CallType) = type == CallType.VOIP_VIDEO || type == CallType.GROUP_VOIP_VIDEO

/**
 * The call surface: header, video, controls per the supported features, the end states and the
 * transcript panel. Every action carries the state's call id.
 */
@Composable
fun CallScreen(
    state: CallUiState,
    capabilities: CallCapabilities,
    onAction: (CallAction) -> Unit,
    audioLevel: Float? = null,
    onClose: () -> Unit,
) {
    // Returns before drawing anything for Idle, so no action is ever sent without a call id.
    val header = state.header ?: return
    val id = header.callId
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(header.name, style = MaterialTheme.typography.headlineSmall)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(phaseText(state), color = MaterialTheme.colorScheme.outline)
                // The running timer appears only while connected and counts from the state's
                // connectedAt.
                if (state is CallUiState.Connected) CallTimer(state.connectedAt)
                // A null level, or a level at or below 0.05, shows no waveform icon.
                if (audioLevel != null && audioLevel > 0.05f) SaatvaIcon(AppIcon.Waveform, null, size = 16.dp)
            }
            // The weighted box takes whatever height the other rows leave, so the video area
            // shrinks when the transcript panel opens.
            Box(Modifier.weight(1f).fillMaxWidth().padding(vertical = 12.dp)) {
                CallVideo(state, capabilities)
            }
            // The panel needs both the open flag and transcript support; the open flag alone shows
            // nothing.
            if (capabilities.isTranscriptOpen && capabilities.features.transcript) {
                TranscriptPanel(id, capabilities.transcriptState, capabilities.features.shareToChat, onAction)
            }
            CallControls(state, id, capabilities, onAction, onClose)
        }
    }
}

/**
 * Ticks once a second. The loop restarts when connectedAt changes and stops when the timer leaves
 * composition. Example: connected at 10:00:00 with the clock at 10:01:05 gives 65,000 ms to
 * format. A start time ahead of the local clock gives 0 rather than a negative duration.
 */
@Composable
private fun CallTimer(connectedAt: Instant) {
    // Seeded with the current time, so the first frame shows the elapsed time before the loop's
    // first tick.
    var now by remember { mutableLongStateOf(Clock.System.now().toEpochMilliseconds()) }
    LaunchedEffect(connectedAt) {
        while (true) {
            now = Clock.System.now().toEpochMilliseconds()
            delay(1_000)
        }
    }
    Text(UiFormat.duration((now - connectedAt.toEpochMilliseconds()).coerceAtLeast(0)))
}

/** Remote video full size with the local view in a corner, while the call is connected. */
@Composable
private fun CallVideo(state: CallUiState, capabilities: CallCapabilities) {
    // With no renderer provided, the area stays empty in every state.
    val renderer = LocalCallVideoRenderer.current ?: return
    // Audio calls, and every state other than Connected, draw no video even when a renderer
    // exists.
    if (state !is CallUiState.Connected || !isVideoCall(state.callType)) return
    // Remote video fills the box only once the renderer reports a remote stream.
    if (renderer.hasVideo(local = false)) {
        renderer.Render(local = false, modifier = Modifier.fillMaxSize())
    }
    // The local preview needs the camera enabled and a local stream. It is drawn after the remote
    // view, so it sits on top in the bottom-end corner.
    if (capabilities.isVideoEnabled && renderer.hasVideo(local = true)) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomEnd) {
            renderer.Render(local = true, modifier = Modifier.size(160.dp, 120.dp).padding(8.dp))
        }
    }
}

/**
 * Chooses the controls by phase. Incoming gets accept and decline. The four end states get call
 * back, retry when retryable, and close. Every other state gets the mute, camera and transcript
 * toggles, and each toggle sends the inverse of its current flag.
 */
@Composable
private fun CallControls(
    state: CallUiState,
    id: String,
    capabilities: CallCapabilities,
    onAction: (CallAction) -> Unit,
    onClose: () -> Unit,
) {
    val features = capabilities.features
    when (state) {
        is CallUiState.Incoming -> Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Button(onClick = { onAction(CallAction.Accept(id)) }) { Text(Strings.accept) }
            OutlinedButton(onClick = { onAction(CallAction.Decline(id)) }) { Text(Strings.decline) }
        }
        is CallUiState.Ended, is CallUiState.Failed, is CallUiState.Declined, is CallUiState.Missed ->
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Button(onClick = { onAction(CallAction.CallBack(id)) }) { Text(Strings.call_back) }
                // Retry appears only for failures that the state marks as retryable.
                if (state is CallUiState.Failed && state.isRetryable) {
                    OutlinedButton(onClick = { onAction(CallAction.Retry(id)) }) { Text(Strings.retry) }
                }
                // Close calls onClose directly instead of sending a call action.
                OutlinedButton(onClick = onClose) { Text(Strings.close) }
            }
        else -> {
            // Each spec's supported flag comes from the call features. An unsupported control
            // stays visible but disabled, together with its unavailable reason.
            val controls = listOf(
                ControlSpec(
                    icon = if (capabilities.isMuted) AppIcon.MicOff else AppIcon.Mic,
                    label = if (capabilities.isMuted) Strings.unmute else Strings.mute,
                    active = capabilities.isMuted,
                    supported = features.microphoneControl,
                    unavailableReason = Strings.call_control_waiting,
                    onClick = { onAction(CallAction.ToggleMute(id, !capabilities.isMuted)) },
                ),
                ControlSpec(
                    icon = if (capabilities.isVideoEnabled) AppIcon.Video else AppIcon.VideoOff,
                    label = if (capabilities.isVideoEnabled) Strings.camera_off_action else Strings.camera_on_action,
                    active = capabilities.isVideoEnabled,
                    supported = features.camera,
                    unavailableReason = Strings.camera_unavailable,
                    onClick = { onAction(CallAction.ToggleVideo(id, !capabilities.isVideoEnabled)) },
                ),
                ControlSpec(
                    icon = AppIcon.Transcript,
                    label = Strings.call_transcript,
                    active = capabilities.isTranscriptOpen,
                    supported = features.transcript,
                    unavailableReason = Strings.transcript_unavailable,
                    onClick = { onAction(CallAction.ToggleTranscript(id, !capabilities.isTranscriptOpen)) },
                    sublabel = Strings.transcript_sublabel,
                ),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                controls.forEach { ControlButton(it) }
                // Ending is left out, so while a call is ending the toggles remain but no end
                // button is offered. Idle never gets here, because CallScreen returns first.
                val ending = state is CallUiState.Outgoing || state is CallUiState.Connecting ||
                    state is CallUiState.Connected || state is CallUiState.Reconnecting || state is CallUiState.OnHold
                if (ending) {
                    Button(onClick = { onAction(CallAction.End(id)) }) {
                        SaatvaIcon(AppIcon.CallEnd, null)
                        Text(Strings.end_call, Modifier.padding(start = 8.dp))
                    }
                }
            }
        }
    }
}

/**
 * A disabled control's icon description is its label, a colon, then the reason. The visible text
 * under it stays the plain label.
 */
@Composable
private fun ControlButton(spec: ControlSpec) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        FilledTonalIconButton(onClick = spec.onClick, enabled = spec.supported) {
            SaatvaIcon(spec.icon, if (spec.supported) spec.label else "${spec.label}: ${spec.unavailableReason}", enabled = spec.supported)
        }
        Text(spec.label, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun TranscriptPanel(
    id: String,
    transcript: TranscriptState,
    canShare: Boolean,
    onAction: (CallAction) -> Unit,
) {
    // An active transcript gets the taller sheet, capped at 240 dp. The consent, loading, failed
    // and inactive states are capped at 120 dp.
    val height = if (transcript is TranscriptState.Active) SheetSize.FULL else SheetSize.HALF
    Surface(
        Modifier.fillMaxWidth().heightIn(max = if (height == SheetSize.FULL) 240.dp else 120.dp).padding(bottom = 12.dp),
        tonalElevation = 2.dp,
        shape = MaterialTheme.shapes.medium,
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(Strings.call_transcript, style = MaterialTheme.typography.titleSmall)
            when (transcript) {
                is TranscriptState.Consent -> if (transcript.askedByPeer) {
                    // Only the side the peer asked gets agree and decline, which answer
                    // RespondTranscript with true or false. The asking side sees just its own
                    // note.
                    Text(Strings.transcript_asked_by_peer)
                    Text(Strings.transcript_consent_note, style = MaterialTheme.typography.bodySmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { onAction(CallAction.RespondTranscript(id, true)) }) { Text(Strings.transcript_agree) }
                        OutlinedButton(onClick = { onAction(CallAction.RespondTranscript(id, false)) }) { Text(Strings.transcript_decline) }
                    }
                } else {
                    Text(Strings.transcript_asked_by_me)
                }
                is TranscriptState.Active -> {
                    // An empty segment list shows a placeholder line above the empty list.
                    if (transcript.segments.isEmpty()) Text(Strings.transcript_empty)
                    // Weight with fill false lets the list grow only into the space left under the
                    // sheet's height cap.
                    LazyColumn(Modifier.weight(1f, fill = false)) {
                        // Keying segments by id keeps existing rows stable as a live transcript
                        // appends lines. A segment with no speaker name prints an empty name
                        // before the colon.
                        items(transcript.segments, key = { it.id }) { seg ->
                            Text("${seg.speakerName ?: ""}: ${seg.text}", modifier = Modifier.background(MaterialTheme.colorScheme.surface))
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Stop is offered only while the transcript is live. Saving is offered
                        // whenever sharing is enabled, live or not.
                        if (transcript.isLive) {
                            OutlinedButton(onClick = { onAction(CallAction.StopTranscript(id)) }) { Text(Strings.transcript_stop) }
                        }
                        if (canShare) {
                            OutlinedButton(onClick = { onAction(CallAction.ShareToChat(id)) }) { Text(Strings.transcript_save_to_me) }
                        }
                    }
                }
                is TranscriptState.Failed -> Text(transcript.reason, color = MaterialTheme.colorScheme.error)
                is TranscriptState.Loading -> Text(Strings.call_connecting)
                is TranscriptState.Inactive -> Text(Strings.transcript_not_started)
            }
        }
    }
}
