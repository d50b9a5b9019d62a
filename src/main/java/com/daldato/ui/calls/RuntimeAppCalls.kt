/*
 * Adapts the runtime's call service to the UI's AppCalls contract. Control calls are forwarded to
 * whatever service the runtime holds at that moment. The service's call flow is mapped into UI
 * snapshots and kept as a StateFlow, collected eagerly in the given scope from an initial null.
 * Identity and contact names come through the runtime's optional services, with a fallback when
 * those are missing.
 */
package com.daldato.ui.calls

import com.daldato.shared.domain.UserId
import com.daldato.shared.services.AppCall
import com.daldato.shared.services.AppCallService
import com.daldato.shared.services.CommunicationRuntime
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Bridges the UI's [AppCalls] to the runtime's [AppCallService]: the runtime's [AppCall] state is
 * mapped into the UI's own [AppCallSnapshot], so neither side's types leak into the other.
 *
 * Reads the service through [runtime] on every use.
 */
internal open class RuntimeAppCalls(
    private val runtime: CommunicationRuntime,
    scope: CoroutineScope,
    override val videoSupported: Boolean,
) : AppCalls {

    /**
     * Re-read on each access, but current subscribes to it only once, during construction, so that
     * flow follows the service present then.
     */
    private val service: AppCallService get() = runtime.calls

    /** The active call projected into the UI model — null when none exists. */
    override val current: StateFlow<AppCallSnapshot?> =
        service.current.map { call -> call?.snapshot() }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Null when the runtime has no services or the trust lookup knows no device for this id.
     */
    override val self: UserId? get() = runtime.services?.trust?.device(runtime.deviceId)?.userId
    override val lowData: Boolean? get() = service.lowData

    /**
     * With videoSupported false, start(user, video = true) asks the service for an audio-only
     * call; the service's own result is returned.
     */
    override fun start(user: UserId, video: Boolean): Boolean =
        service.start(user, video = video && videoSupported)

    override fun accept() { service.accept() }
    override fun reject() { service.reject() }
    override fun end() { service.end() }
    override fun setMuted(muted: Boolean) { service.setMuted(muted) }
    override fun setCamera(on: Boolean) { service.setCamera(on) }
    override fun dismiss() { service.dismiss() }
    /**
     * Writing goes through the runtime while reading lowData goes through the service.
     */
    override fun setLowData(enabled: Boolean) { runtime.setLowDataCalls(enabled) }
    override fun requestTranscript() { service.requestTranscript() }
    override fun respondTranscript(accept: Boolean) { service.respondTranscript(accept) }
    override fun stopTranscript() { service.stopTranscript() }

    /**
     * Only success is reported; any failure cause is dropped.
     */
    override suspend fun saveToMe(text: String): Boolean = runtime.sendSelf(text).isSuccess

    /** The contact's display name, or the unknown-caller label when none is known. */
    override suspend fun nameOf(user: UserId): String {
        // Without services no contact query runs; a failed load, no match or a blank name also
        // falls back, and the first matching contact wins.
        val repositories = runtime.services?.repositories ?: return Strings.unknown_caller
        return repositories.getAllContacts().getOrNull()
            ?.firstOrNull { it.contactUserId == user }
            ?.displayName?.takeIf { it.isNotBlank() }
            ?: Strings.unknown_caller
    }

    /**
     * Enums convert by constant name, so each runtime phase, end reason and transcript state needs
     * a same-named UI constant, or valueOf throws IllegalArgumentException.
     */
    private fun AppCall.snapshot() = AppCallSnapshot(
        room = room,
        peer = peer,
        video = video,
        outgoing = outgoing,
        stage = AppCallStage.valueOf(phase.name),
        startedAt = startedAt,
        connectedAt = connectedAt,
        outcome = end?.let { AppCallOutcome.valueOf(it.name) },
        muted = muted,
        cameraOn = cameraOn,
        transcript = AppTranscript.valueOf(transcript.name),
        lines = lines.map { line ->
            AppTranscriptLine(
                fromSelf = line.fromSelf,
                atMs = line.atMs,
                text = line.text,
                language = line.language,
            )
        },
        endedAt = endedAt,
    )
}
