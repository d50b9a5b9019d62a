/*
 * Defines the closed set of actions a call screen can emit, each naming its target call by a
 * String id. Because the interface is sealed, a when over CallAction can be exhaustive, and data
 * classes make two actions with equal fields compare equal.
 */
package com.daldato.ui.calling

sealed interface CallAction {
    data class Accept(val callId: String)             : CallAction
    data class Decline(val callId: String)            : CallAction
    data class End(val callId: String)                : CallAction
    /**
     * Each toggle carries an explicit Boolean with the call id, so the action names a target value
     * rather than depending on the receiver's current state.
     */
    data class ToggleMute(val callId: String, val muted: Boolean) : CallAction
    data class ToggleSpeaker(val callId: String, val speakerOn: Boolean) : CallAction
    data class ToggleVideo(val callId: String, val videoOn: Boolean) : CallAction
    data class ToggleRecording(val callId: String, val start: Boolean) : CallAction
    data class RequestRecordingConsent(val callId: String) : CallAction
    data class GrantRecordingConsent(val callId: String) : CallAction
    data class DenyRecordingConsent(val callId: String) : CallAction
    data class ToggleTranscript(val callId: String, val open: Boolean) : CallAction
    data class RespondTranscript(val callId: String, val accept: Boolean) : CallAction
    data class StopTranscript(val callId: String) : CallAction
    data class ShareToChat(val callId: String) : CallAction
    data class Minimize(val callId: String)           : CallAction
    data class SwitchCamera(val callId: String)       : CallAction
    data class Retry(val callId: String)              : CallAction
    data class SetHold(val callId: String, val hold: Boolean) : CallAction
    /**
     * Holds one Char, so a sequence of tones takes separate SendTone values.
     */
    data class SendTone(val callId: String, val tone: Char) : CallAction
    data class AddParticipant(val callId: String)     : CallAction
    data class CallBack(val callId: String)           : CallAction
}
