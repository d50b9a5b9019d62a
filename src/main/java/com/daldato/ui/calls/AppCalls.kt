package com.daldato.ui.calls

import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.StateFlow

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
