/*
 * Runs one app call at a time for this device, either placed to a peer user's trusted devices or
 * answered from an incoming signalling leg, and publishes its progress as an AppCall state flow.
 * Public methods only enqueue commands. Each pump call applies them, syncs signalling, then
 * advances the call by its phase: ringing out, ringing in, or connecting and connected. Connect
 * builds the media session, whose ICE candidates and app messages come back through the two
 * concurrent queues. Finish tears down media, leaves the room and logs the call. The transcript
 * path captures microphone audio, sends five-second chunks for recognition and trades lines with
 * the peer as app messages.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallMetadata
import com.daldato.shared.domain.CallParticipant
import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.MediaConnectionPhase
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedTransport
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.serializer

/** One-to-one app calls. Commands are queued and applied by [pump], which also drives ringing and
 * connection state over [CallSignallingService]; media runs through [GroupWebRtcMediaService].
 */
class AppCallService(
    internal val backend: CallRoomAuthority,
    private val factory: NativeWebRtcFactory?,
    private val scope: CoroutineScope,
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {
    // Last error crumb written by note; volatile so a reader on another thread sees the newest
    // value.
    @Volatile var lastFailure: String? = null
        private set

    /** Debug crumb naming the stage, the exception's class, the coded reason of our own exceptions
     * (a transport's [CommunicationsException.reason] or the service exception's failure), and the
     * cause's class with its first frame inside our code. */
    private fun note(stage: String, error: Throwable) {
        // A CommunicationsException adds its reason and an ApplicationServiceException its
        // failure, so a crumb reads like "command:CommunicationsException:<reason>" and a plain
        // exception adds nothing.
        val coded = when (error) {
            is CommunicationsException -> ":${error.reason}"
            is ApplicationServiceException -> ":${error.failure}"
            else -> ""
        }
        // The cause part adds the cause's class and, if present, the method and line of the first
        // stack frame whose class starts with "com.daldato."; with no such frame only the class is
        // added.
        val cause = error.cause?.let { ":${it.javaClass.simpleName}:${it.stackTrace.firstOrNull { f -> f.className.startsWith("com.daldato.") }?.run { "$methodName@$lineNumber" } ?: ""}" } ?: ""
        lastFailure = "$stage:${error.javaClass.simpleName}$coded$cause"
    }

    // Every user action and every peer app message becomes one of these, so all call state changes
    // on the pump path rather than on the caller's thread.
    sealed interface Command {
        data class Start(val peer: UserId, val video: Boolean) : Command
        data object Accept : Command
        data object Reject : Command
        data object End : Command
        data class Mute(val muted: Boolean) : Command
        data class Camera(val on: Boolean) : Command
        /** Asks the peer to turn the transcript on. */
        data object RequestTranscript : Command
        /** Answers the peer's transcript request. */
        data class RespondTranscript(val accept: Boolean) : Command
        /** Stops the transcript on both sides; lines already held stay. */
        data object StopTranscript : Command

        data class LowData(val on: Boolean) : Command

        /** An app message received from the peer over the media channel. */
        data class Inbound(val type: String, val payload: String) : Command
    }

    // Filled from any thread by the public methods, the lowData setter and the media app callback;
    // drained in FIFO order by pump.
    internal val commands = ConcurrentLinkedQueue<Command>()
    // Local ICE candidates collected by iceJob, drained and handed to the media session for the
    // active device on each inCall pass.
    internal val ice = ConcurrentLinkedQueue<NativeIceCandidate>()
    // The one source of call state; after an end it holds the ENDED call until dismiss or a new
    // call replaces it.
    private val state = MutableStateFlow<AppCall?>(null)

    /** The current app call for the presentation slot; clear with [dismiss] once ended. */
    val current: StateFlow<AppCall?> = state.asStateFlow()

    private var legs = mapOf<DeviceId, String>()     // outgoing legs we sent, per callee
    private var incomingLeg: String? = null          // the leg we surfaced, until resolved
    // Device and leg chosen in connect; both stay null until media is opened, so mute, camera,
    // transcript and low-data commands are dropped before then.
    private var activeDevice: DeviceId? = null
    private var activeLeg: String? = null
    // Room from create, join or the latest callState refresh; connect reads its id to fetch ICE
    // servers.
    internal var room: GroupCallRoom? = null
    // Time of the last room fetch; inCall refetches once 2,000 ms have passed.
    private var roomRefreshedAt = 0L
    private var media: GroupWebRtcMediaService? = null
    private var iceJob: Job? = null
    // Set in connect; a call still CONNECTING more than CONNECT_TIMEOUT_MS later fails.
    private var connectingSince = 0L
    // Keeps the CONNECTED signal to one send per connect.
    private var connectedSignalSent = false
    // Zero means not disconnected; otherwise when a run of DISCONNECTED media states began.
    private var disconnectedSince = 0L

    // Language passed to recognition and used for own lines whose recognized language is empty.
    @Volatile
    var transcriptLanguage: String = "auto"
    private var transcriptJob: Job? = null
    // Id of the live capture stream; startTranscript checks it after each recognition so a
    // replaced or stopped stream adds no line.
    private val transcriptStream = AtomicReference<String?>(null)

    fun start(peer: UserId, video: Boolean): Boolean {
        val live = state.value
        // Refuses while a call is live; execute checks again because two Start commands can be
        // queued before either runs.
        if (live != null && live.phase != AppCallPhase.ENDED) return false
        commands.add(Command.Start(peer, video)); return true
    }

    fun accept() {
        commands.add(Command.Accept)
    }

    fun reject() {
        commands.add(Command.Reject)
    }

    fun end() {
        commands.add(Command.End)
    }

    fun setMuted(muted: Boolean) {
        commands.add(Command.Mute(muted))
    }

    fun setCamera(on: Boolean) {
        commands.add(Command.Camera(on))
    }

    fun requestTranscript() {
        commands.add(Command.RequestTranscript)
    }

    fun respondTranscript(accept: Boolean) {
        commands.add(Command.RespondTranscript(accept))
    }

    fun stopTranscript() {
        commands.add(Command.StopTranscript)
    }

    // Each assignment enqueues a LowData command for the live call, and connect reads the field to
    // apply it to a new call.
    @Volatile
    var lowData: Boolean = false
        set(value) { field = value; commands.add(Command.LowData(value)) }

    // Does nothing while a call is live, so a live call is never removed from the presentation
    // slot.
    fun dismiss() {
        if (state.value?.phase == AppCallPhase.ENDED) state.value = null
    }

    /** Senders the signalling service for the current transport still holds; empty before the
     * first [pump]. */
    fun heldSenders(): Set<DeviceId> = signallingFor?.second?.heldSenders() ?: emptySet()

    private var signallingFor: Pair<EncryptedTransport, CallSignallingService>? = null

    /** One step: applies queued commands, syncs signalling, then advances the live call or
     * surfaces an incoming one. */
    suspend fun pump(app: ApplicationServices, transport: EncryptedTransport) {
        // The signalling service is kept per transport instance by identity; a different transport
        // object gets a fresh one from app.signalling.
        val svc = signallingFor?.takeIf { it.first === transport }?.second
            ?: app.signalling(transport).also { signallingFor = transport to it }
        // Drains every queued command first; a command that throws ends the call as FAILED, yet
        // the commands after it still run.
        while (true) {
            val command = commands.poll() ?: break
            runCatching { execute(command, app, transport, svc) }
                .onFailure { failure ->
                    note("command", failure); finish(app, svc, AppCallEnd.FAILED)
                }
        }
        // Receive and retry failures are only noted; the phase step still runs on what signalling
        // already holds.
        svc.receive().onFailure { note("signal-receive", it) }; svc.retry().onFailure { note("signal-retry", it) }
        // Read after the commands so an Accept or Start from this pass is advanced in the same
        // pass.
        val call = state.value
        if (call == null || call.phase == AppCallPhase.ENDED) {
            surfaceIncoming(app, svc); return
        }
        try {
            when (call.phase) {
                AppCallPhase.RINGING_OUT -> ringingOut(call, app, transport, svc)
                AppCallPhase.RINGING_IN -> ringingIn(call, app, svc)
                AppCallPhase.CONNECTING, AppCallPhase.CONNECTED -> inCall(call, app, svc)
                else -> {}
            }
            // While a call is live, any other incoming leg is rejected.
            svc.incoming().filter { it.id != incomingLeg }.forEach { quiet(svc, it.id, SignalAction.REJECT) }
        } catch (cancellation: kotlinx.coroutines.CancellationException) { throw cancellation } catch (failure: Exception) {
            // Any non-cancellation exception from a phase step ends the call as FAILED with the
            // phase name as the crumb stage; cancellation is rethrown just above so it still stops
            // the coroutine.
            note(call.phase.name, failure); finish(app, svc, AppCallEnd.FAILED)
        }
    }

    /** Ends a live call as failed and drops local media. */
    fun detach() {
        // Unlike finish, sends no signal, leaves no room, records nothing and keeps the leg
        // fields; it only marks the state and releases media.
        state.value?.takeIf { it.phase != AppCallPhase.ENDED }?.let {
            state.value = it.copy(phase = AppCallPhase.ENDED, end = AppCallEnd.FAILED)
        }
        cleanupMedia()
    }

    private suspend fun execute(
        command: Command,
        app: ApplicationServices,
        transport: EncryptedTransport,
        svc: CallSignallingService,
    ) {
        val current = state.value
        when (command) {
            is Command.Start -> {
                // A Start queued behind a live call is dropped.
                if (current != null && current.phase != AppCallPhase.ENDED) return
                // Callees are the peer's devices that the trust store lets receive and whose
                // permissions allow calls, in trust store order, capped at four.
                val deviceIds = app.trust.devices()
                    .filter {
                        it.userId == command.peer && app.trust.canReceive(it.deviceId) &&
                            it.permissions.receiveCalls
                    }
                    .map { it.deviceId }
                    .take(4) // ring at most four devices
                // With no device to ring, the call ends UNAVAILABLE with an empty room id, which
                // record skips, and no room is created.
                if (deviceIds.isEmpty()) {
                    state.value = AppCall(
                        "", command.peer, command.video, outgoing = true,
                        phase = AppCallPhase.ENDED, startedAt = now(),
                        end = AppCallEnd.UNAVAILABLE,
                    )
                    return
                }
                // A failed room creation throws here, and pump then ends the call as FAILED.
                val granted = backend.createCall(command.video, setOf(command.peer)).getOrThrow()
                room = granted.also { roomRefreshedAt = now() }
                // Each callee gets a deterministic leg id from the room and device, so the same
                // pair always maps to the same leg.
                legs = deviceIds.associateWith { legId(granted.id, it) }
                state.value = AppCall(
                    granted.id, command.peer, command.video, outgoing = true,
                    phase = AppCallPhase.RINGING_OUT, startedAt = now(),
                    cameraOn = command.video,
                )
                // Counts ring requests the signalling accepted; a failed one is noted and the
                // others still ring.
                var accepted = 0
                legs.forEach { (device, leg) ->
                    svc.request(device, leg, granted.id, command.video).onFailure { note("ring", it) }.onSuccess { accepted++ }
                }
                // If no device could be rung, the call ends FAILED at once with no END signal, as
                // no leg is active.
                if (accepted == 0) finish(app, svc, AppCallEnd.FAILED, notifyPeer = false)
            }

            Command.Accept -> {
                // Accept only acts on a surfaced incoming leg while the call is still ringing in.
                val leg = incomingLeg ?: return
                if (current?.phase != AppCallPhase.RINGING_IN) return
                // Joining the room comes before ACCEPT, so a failed join ends the call without
                // answering the caller.
                room = backend.joinCall(current.room).getOrThrow()
                roomRefreshedAt = now()
                svc.act(leg, SignalAction.ACCEPT).getOrThrow()
                val call = checkNotNull(svc.call(leg))
                // The callee opens media to the caller's device but sends no offer; the caller
                // offers once it sees this leg answered in ringingOut.
                connect(app, transport, call.caller, leg, current.video)
                state.value = state.value?.copy(phase = AppCallPhase.CONNECTING)
            }

            Command.Reject -> {
                val leg = incomingLeg ?: return
                if (current?.phase != AppCallPhase.RINGING_IN) return
                // The REJECT result is ignored, and finish skips END because no leg is active yet.
                quiet(svc, leg, SignalAction.REJECT)
                finish(app, svc, AppCallEnd.DECLINED, notifyPeer = false)
            }

            Command.End -> when (current?.phase) {
                AppCallPhase.RINGING_OUT -> {
                    // Every outgoing leg is cancelled, since any callee device may still be
                    // ringing.
                    legs.values.forEach { quiet(svc, it, SignalAction.CANCEL) }
                    finish(app, svc, AppCallEnd.CANCELLED, notifyPeer = false)
                }
                AppCallPhase.RINGING_IN -> {
                    incomingLeg?.let { quiet(svc, it, SignalAction.REJECT) }
                    finish(app, svc, AppCallEnd.DECLINED, notifyPeer = false)
                }
                AppCallPhase.CONNECTING, AppCallPhase.CONNECTED -> finish(app, svc, AppCallEnd.COMPLETED)
                else -> {}
            }

            is Command.Mute -> {
                // Before connect there is no active device, so the mute is dropped and the state
                // keeps its old value.
                val device = activeDevice ?: return
                media?.microphone(device, !command.muted, confirmed = true)?.getOrThrow()
                state.value = current?.copy(muted = command.muted)
            }

            Command.RequestTranscript -> {
                if (current == null) return
                val device = activeDevice ?: return
                // A request is only sent on a connected call whose transcript is off or was
                // unavailable, so a second request while one is pending is ignored.
                if (current.phase != AppCallPhase.CONNECTED ||
                    current.transcript !in setOf(TranscriptPhase.OFF, TranscriptPhase.UNAVAILABLE)
                ) return
                media?.sendApp(device, "app:transcript-request", "{}")?.getOrThrow()
                state.value = current.copy(transcript = TranscriptPhase.ASKED_BY_ME)
            }

            is Command.RespondTranscript -> {
                if (current == null) return
                val device = activeDevice ?: return
                // A response only counts while the peer's request is pending.
                if (current.transcript != TranscriptPhase.ASKED_BY_PEER) return
                media?.sendApp(
                    device,
                    if (command.accept) "app:transcript-accept" else "app:transcript-decline",
                    "{}",
                )?.getOrThrow()
                // Accepting starts local capture right after the accept is sent; the requester
                // starts its own capture on receiving the accept.
                if (command.accept) startTranscript(current, device)
                else state.value = current.copy(transcript = TranscriptPhase.OFF)
            }

            Command.StopTranscript -> {
                if (current == null) return
                val device = activeDevice ?: return
                if (current.transcript == TranscriptPhase.OFF) return
                // Local capture stops before the peer is told, and the stop is sent however the
                // send turns out.
                stopTranscriptCapture()
                media?.sendApp(device, "app:transcript-stop", "{}")
                // An unavailable answer stays; anything else goes back to off.
                if (current.transcript != TranscriptPhase.UNAVAILABLE) state.value = current.copy(transcript = TranscriptPhase.OFF)
            }

            is Command.Inbound -> {
                // Peer messages that arrive after the call ended or before media is open are
                // dropped.
                val c = current ?: return
                val device = activeDevice ?: return
                when (command.type) {
                    "app:transcript-line" -> if (c.transcript == TranscriptPhase.ACTIVE) {
                        // A malformed or out-of-range line is dropped inside runCatching, so a bad
                        // peer line never ends the call.
                        runCatching {
                            val line = try {
                                serviceJson.decodeFromString(
                                    TranscriptWireLine.serializer(),
                                    command.payload.encodeToByteArray().decodeToString(),
                                )
                            } catch (e: Exception) {
                                // Any decode error becomes one fixed message, so the payload text
                                // is not carried into the exception.
                                throw IllegalArgumentException("Invalid service payload")
                            }
                            // Text must be 1 to 2,000 characters and the time must not be
                            // negative; the language is cut to 16 characters below.
                            require(line.text.length in 1..2_000 && line.atMs >= 0)
                            // Peer lines are marked false where own lines are marked true, merged
                            // by time and capped at the latest 2,000.
                            state.value = c.copy(
                                lines = (c.lines + TranscriptLine(false, line.atMs, line.text, line.language.take(16)))
                                    .sortedBy { it.atMs }.takeLast(2_000),
                            )
                        }
                    }
                    "app:transcript-stop" -> {
                        stopTranscriptCapture()
                        state.value = c.copy(transcript = TranscriptPhase.OFF)
                    }
                    "app:transcript-accept" -> if (c.transcript == TranscriptPhase.ASKED_BY_ME) {
                        startTranscript(c, device)
                    }
                    "app:transcript-request" -> {
                        // A request from the peer while OFF or UNAVAILABLE waits for the user; a
                        // request while the transcript is active is ignored.
                        if (c.transcript == TranscriptPhase.OFF || c.transcript == TranscriptPhase.UNAVAILABLE) {
                            state.value = c.copy(transcript = TranscriptPhase.ASKED_BY_PEER)
                        } else if (c.transcript == TranscriptPhase.ASKED_BY_ME) {
                            // Both sides asked: accept theirs and start.
                            media?.sendApp(device, "app:transcript-accept", "{}")
                            startTranscript(c, device)
                        }
                    }
                    "app:transcript-decline" -> if (c.transcript == TranscriptPhase.ASKED_BY_ME) {
                        state.value = c.copy(transcript = TranscriptPhase.OFF)
                    }
                }
            }

            is Command.Camera -> {
                val device = activeDevice ?: return
                // The camera toggle is only applied to video calls.
                if (current == null || !current.video) return
                media?.camera(device, command.on, confirmed = true)?.getOrThrow()
                state.value = current.copy(cameraOn = command.on)
            }

            is Command.LowData -> {
                val device = activeDevice ?: return
                // A failed low-data switch is only noted and does not end the call.
                media?.lowData(device, command.on)?.onFailure { note("low-data", it) }
            }
        }
    }

    /** Surfaces the first incoming leg that carries a room as a ringing call. */
    private fun surfaceIncoming(app: ApplicationServices, svc: CallSignallingService) {
        // Only one incoming leg is surfaced per pass, the first that names a room; the others are
        // rejected by pump once this call is live.
        val leg = svc.incoming().firstOrNull { it.room != null } ?: return
        // A leg whose caller device is unknown to the trust store is not surfaced.
        val caller = app.trust.device(leg.caller) ?: return
        // Clears per-call fields left by an earlier ended call before the new ringing call is
        // shown.
        incomingLeg = leg.id; legs = emptyMap(); activeDevice = null; activeLeg = null
        connectedSignalSent = false
        state.value = AppCall(
            checkNotNull(leg.room), caller.userId, video = leg.video, outgoing = false,
            phase = AppCallPhase.RINGING_IN, startedAt = now(), cameraOn = leg.video,
        )
    }

    private suspend fun ringingOut(
        call: AppCall,
        app: ApplicationServices,
        transport: EncryptedTransport,
        svc: CallSignallingService,
    ) {
        // A leg the signalling no longer knows maps to null, which counts as neither answered nor
        // declined.
        val statuses = legs.mapValues { (_, leg) -> svc.call(leg)?.state }
        // The first leg in map order that reached CONNECTING or CONNECTED wins.
        val answering = statuses.entries.firstOrNull {
            it.value == SignallingState.CONNECTING || it.value == SignallingState.CONNECTED
        }?.key
        if (answering != null) {
            // The other devices stop ringing; the answering leg connects.
            legs.filterKeys { it != answering }.values.forEach { quiet(svc, it, SignalAction.CANCEL) }
            room = backend.callState(call.room).getOrThrow()
            roomRefreshedAt = now()
            // The answering device is the media peer; its leg becomes the active leg.
            connect(app, transport, answering, checkNotNull(legs[answering]), call.video)
            // The caller makes the offer right after connect; a failed offer throws and pump ends
            // the call as FAILED.
            checkNotNull(media).offer(answering).getOrThrow()
            state.value = state.value?.copy(phase = AppCallPhase.CONNECTING)
            return
        }
        // Only ends when every leg has REJECTED or FAILED; one cancelled or unknown leg keeps
        // ringing until the timeout.
        if (statuses.values.all { it == SignallingState.REJECTED || it == SignallingState.FAILED }) {
            // Every leg declined or failed.
            finish(app, svc, AppCallEnd.DECLINED, notifyPeer = false)
            return
        }
        // After 45,000 ms with no answer every leg is cancelled and the call ends NO_ANSWER.
        if (now() - call.startedAt > RING_TIMEOUT_MS) {
            legs.values.forEach { quiet(svc, it, SignalAction.CANCEL) }
            finish(app, svc, AppCallEnd.NO_ANSWER, notifyPeer = false)
        }
    }

    private suspend fun ringingIn(call: AppCall, app: ApplicationServices, svc: CallSignallingService) {
        val leg = incomingLeg ?: return
        val ringing = svc.call(leg)
        // The callee keeps ringing while its leg is live, for up to 45,000 + 15,000 = 60,000 ms,
        // which leaves the caller's own timeout time to arrive first.
        if (ringing != null &&
            ringing.state !in setOf(SignallingState.CANCELLED, SignallingState.ENDED, SignallingState.FAILED) &&
            now() - call.startedAt <= RING_TIMEOUT_MS + 15_000
        ) return
        finish(app, svc, AppCallEnd.MISSED, notifyPeer = false)
    }

    private suspend fun inCall(call: AppCall, app: ApplicationServices, svc: CallSignallingService) {
        // A connecting or connected call with no active leg ends as FAILED.
        val leg = activeLeg ?: return finish(app, svc, AppCallEnd.FAILED)
        if (now() - roomRefreshedAt >= 2_000) {
            room = backend.callState(call.room).getOrThrow()
            roomRefreshedAt = now()
        }
        val remote = svc.call(leg)?.state
        // A room that has ended (its initiator left) is the peer leaving too, even when its END
        // signal has not arrived yet.
        if (remote == SignallingState.ENDED || remote == SignallingState.CANCELLED ||
            remote == SignallingState.REJECTED || remote == SignallingState.FAILED || room?.ended == true
        ) {
            // The peer ended/left: a connected call is an ended call, otherwise it never took.
            return finish(
                app, svc,
                if (call.phase == AppCallPhase.CONNECTED) AppCallEnd.COMPLETED else AppCallEnd.FAILED,
                notifyPeer = false,
            )
        }
        val service = checkNotNull(media)
        val device = checkNotNull(activeDevice)
        service.receive().getOrThrow()
        // Drains all queued local candidates each pass; a failed hand-off throws and ends the
        // call.
        while (true) service.ice(device, ice.poll() ?: break).getOrThrow()
        val phase = service.connectionState(device)?.value
        // Any state other than DISCONNECTED resets the disconnect timer, so only an unbroken run
        // of DISCONNECTED counts.
        if (phase != MediaConnectionPhase.DISCONNECTED) disconnectedSince = 0
        when (phase) {
            // The first CONNECTED media state marks the call connected, records connectedAt and
            // signals CONNECTED on the leg once.
            MediaConnectionPhase.CONNECTED -> if (call.phase != AppCallPhase.CONNECTED) {
                state.value = call.copy(phase = AppCallPhase.CONNECTED, connectedAt = now())
                if (!connectedSignalSent) {
                    connectedSignalSent = true; quiet(svc, leg, SignalAction.CONNECTED)
                }
            }
            MediaConnectionPhase.FAILED, MediaConnectionPhase.CLOSED ->
                finish(app, svc, AppCallEnd.FAILED)
            MediaConnectionPhase.DISCONNECTED -> {
                // The first DISCONNECTED pass starts the timer; for example, disconnected at
                // 100,000 ms and still so at 115,001 ms is over 15,000 ms and ends the call.
                if (disconnectedSince == 0L) disconnectedSince = now()
                else if (now() - disconnectedSince > DISCONNECT_TIMEOUT_MS) {
                    finish(app, svc, if (call.phase == AppCallPhase.CONNECTED) AppCallEnd.COMPLETED else AppCallEnd.FAILED)
                }
            }
            else -> if (call.phase == AppCallPhase.CONNECTING && now() - connectingSince > CONNECT_TIMEOUT_MS) {
                // Other media states, including none, only fail a call still CONNECTING more than
                // 30,000 ms after connect.
                finish(app, svc, AppCallEnd.FAILED)
            }
        }
    }

    /** Opens media to [peer] on [leg]: microphone on, camera for video calls, low-data if set. */
    private suspend fun connect(
        app: ApplicationServices,
        transport: EncryptedTransport,
        peer: DeviceId,
        leg: String,
        video: Boolean,
    ) {
        // Requires the room set by Accept or by ringingOut's refresh before connect is called.
        val admitted = checkNotNull(room)
        // A failed ICE server fetch falls back to an empty list rather than ending the call.
        val servers = backend.callIceServers(admitted.id).getOrElse { emptyList() }
        // Each connect builds a new media session; cleanupMedia closes it when the call ends.
        val service = app.groupMedia(transport, factory, servers, GroupCallRoomLookup(this)) { id, wire -> submitMediaFrame(this, id, wire) }
        media = service
        activeDevice = peer
        activeLeg = leg
        connectingSince = now()
        connectedSignalSent = false
        disconnectedSince = 0
        // The microphone must open, so a failure throws and ends the call; a camera failure below
        // only turns cameraOn off.
        service.microphone(peer, true, confirmed = true).getOrThrow()
        if (video) {
            service.camera(peer, true, confirmed = true).onFailure {
                note("camera", it)
                state.value = state.value?.copy(cameraOn = false)
            }
        }
        if (lowData) service.lowData(peer, true).onFailure { note("low-data", it) }
        // Local candidates go onto the ice queue rather than straight out, so they are sent on the
        // pump path in inCall.
        iceJob = scope.launch { service.iceCandidates(peer).collect { ice.add(it) } }
        // Peer app messages are queued as Inbound commands, so transcript messages change state
        // only inside execute.
        service.onApp(peer) { type, payload -> commands.add(Command.Inbound(type, payload)) }
    }

    // Captures the microphone for the transcript. Lines are timed from the call's connect, so
    // neither device's clock is trusted.
    private fun startTranscript(call: AppCall, device: DeviceId) {
        // With no media session nothing starts and the transcript phase is left as it was.
        val session = media ?: return
        // If the session yields no microphone audio the transcript reads UNAVAILABLE and no
        // capture job starts.
        val audio = session.microphoneAudio(device) ?: run {
            state.value = call.copy(transcript = TranscriptPhase.UNAVAILABLE); return
        }
        state.value = call.copy(transcript = TranscriptPhase.ACTIVE)
        // A fresh stream id per start marks this capture; a later start or a stop replaces it, and
        // results from the old job are dropped.
        val stream = UUID.randomUUID().toString()
        transcriptStream.set(stream)
        // Line times count from connectedAt; for example, connected at 10,000 and a chunk begun at
        // 25,000 gives atMs 15,000.
        val base = call.connectedAt ?: now()
        // Any earlier capture job is cancelled so only one job fills lines.
        transcriptJob?.cancel()
        transcriptJob = scope.launch {
            // Five seconds of 16 kHz audio per utterance.
            val buffer = ShortArray(16_000 * 5)
            // sequence counts lines the peer accepted from this stream; spanMs is when the current
            // chunk began.
            var filled = 0; var sequence = 0; var spanMs = now()
            // Set after a failed or empty recognition result, after which this job ignores all
            // audio.
            var confirmedAbsent = false
            audio.collect { samples ->
                // Once recognition turned out unavailable, further audio is ignored.
                if (confirmedAbsent) return@collect
                var offset = 0
                while (offset < samples.size) {
                    // Copies what fits in the chunk; for example, 500 free of 80,000 and a
                    // 1,000-sample batch fills the chunk with 500 and the next chunk starts with
                    // the other 500.
                    val take = minOf(buffer.size - filled, samples.size - offset)
                    samples.copyInto(buffer, filled, offset, offset + take)
                    filled += take; offset += take
                    if (filled == buffer.size) {
                        // A copy is handed on so the buffer can refill while it is recognized.
                        val utterance = ShortArray(filled)
                        buffer.copyInto(utterance)
                        if (rms(utterance) < 0.003) { // near-silent: skip recognition
                            filled = 0; spanMs = now(); continue
                        }
                        // Any recognition error becomes null; cancellation is rethrown so the job
                        // still stops when cancelled.
                        val turn = try {
                            recognize(call.room, stream, sequence, utterance)
                        } catch (cancellation: kotlinx.coroutines.CancellationException) {
                            throw cancellation
                        } catch (_: Exception) {
                            null
                        }
                        if (turn == null) {
                            confirmedAbsent = true; return@collect
                        }
                        // A result that arrives after the stream was stopped or replaced is
                        // discarded.
                        if (transcriptStream.get() != stream) return@collect
                        if (turn.text.isNotBlank()) {
                            val line = TranscriptLine(
                                true,
                                spanMs - base,
                                turn.text,
                                turn.language.ifEmpty { transcriptLanguage },
                            )
                            // The line is sent as JSON with string fields escaped by jsonString; a
                            // failed send leaves sequence unchanged, and the line is still kept
                            // locally.
                            runCatching {
                                session.sendApp(
                                    device, "app:transcript-line",
                                    "{\"stream\":\"$stream\",\"sequence\":$sequence," +
                                        "\"atMs\":${line.atMs}," +
                                        "\"language\":${jsonString(line.language)}," +
                                        "\"text\":${jsonString(line.text)}}",
                                )
                            }.onSuccess { sequence++ }
                            // The line is merged into whatever the state holds now, sorted by time
                            // and capped at 2,000; if the state was cleared the batch stops.
                            state.value = (state.value ?: return@collect).let { live ->
                                live.copy(lines = (live.lines + line).sortedBy { it.atMs }.takeLast(2_000))
                            }
                        }
                        // Blank results still start a fresh chunk timed from now.
                        filled = 0; spanMs = now()
                    }
                }
            }
        }
    }

    // Recognition runs through the call room's transcription: the utterance goes as 16-bit
    // little-endian PCM, and the final segments' text makes one turn.
    private suspend fun recognize(room: String, stream: String, sequence: Int, samples: ShortArray): CallTranscriptSegment {
        // Two bytes per sample, low byte first; for example, 0x1234 becomes 0x34 then 0x12, and -1
        // becomes 0xFF, 0xFF.
        val pcm = ByteArray(samples.size * 2)
        samples.forEachIndexed { index, sample ->
            pcm[index * 2] = sample.toByte()
            pcm[index * 2 + 1] = (sample.toInt() shr 8).toByte()
        }
        // Only final, non-blank segments count; a failed call throws to the capture job, which
        // stops recognition.
        val segments = backend.transcribe(room, stream, sequence, transcriptLanguage, pcm).getOrThrow()
            .filter { it.final && it.text.isNotBlank() }
        // Trimmed segment texts joined by spaces make the turn's text; its language is the first
        // segment's, or empty when there are none.
        return CallTranscriptSegment(0, 0, segments.joinToString(" ") { it.text.trim() }, segments.firstOrNull()?.language.orEmpty())
    }

    // Encodes the value as a JSON string literal with its quotes and escapes.
    private fun jsonString(value: String): String = serviceJson.encodeToString(String.serializer(), value)

    // Root-mean-square level of the samples.
    private fun rms(samples: ShortArray): Double =
        kotlin.math.sqrt(samples.fold(0.0) { sum, s -> sum + s.toDouble() * s } / samples.size)

    // Clearing the stream id as well as cancelling the job keeps a recognition already in flight
    // from adding a line.
    private fun stopTranscriptCapture() {
        transcriptJob?.cancel()
        transcriptJob = null
        transcriptStream.set(null)
    }

    // Stops transcript capture and candidate collection and drops queued candidates before the
    // media session is closed.
    private fun cleanupMedia() {
        stopTranscriptCapture()
        iceJob?.cancel()
        iceJob = null
        ice.clear()
        media?.close()
        media = null
    }

    private suspend fun quiet(svc: CallSignallingService, legId: String, action: SignalAction) {
        // Callers use this where the call's next state does not depend on the signal going
        // through.
        svc.act(legId, action) // the outcome is ignored
    }

    private suspend fun finish(
        app: ApplicationServices,
        svc: CallSignallingService,
        end: AppCallEnd,
        notifyPeer: Boolean = true,
    ) {
        // A second finish on an ended call is a no-op, so finish can be reached from several paths
        // in one pass.
        val call = state.value ?: return
        if (call.phase == AppCallPhase.ENDED) return
        // END only goes on an active leg; ringing calls cancel or reject their legs before calling
        // finish with notifyPeer off.
        if (notifyPeer) (activeLeg)?.let { quiet(svc, it, SignalAction.END) }
        cleanupMedia()
        // The room is left by the caller and by a callee who joined; a callee who never accepted
        // never joined, so it does not leave.
        if (call.room.isNotEmpty() && (call.outgoing || activeLeg != null)) {
            runCatching { backend.leaveCall(call.room) } // a failed leave is ignored
        }
        // An active or unavailable transcript keeps its state; anything else reads as off.
        val transcript = if (call.transcript == TranscriptPhase.ACTIVE || call.transcript == TranscriptPhase.UNAVAILABLE) call.transcript else TranscriptPhase.OFF
        state.value = call.copy(phase = AppCallPhase.ENDED, end = end, transcript = transcript, endedAt = now())
        // record runs before the leg and device fields are cleared below, since it reads
        // activeDevice and legs to find the peer's device.
        record(app, call, end)
        legs = emptyMap(); incomingLeg = null; activeLeg = null; activeDevice = null; room = null
    }

    // Logs the finished call with both participants; a failed insert is ignored.
    private suspend fun record(app: ApplicationServices, call: AppCall, end: AppCallEnd) {
        if (call.room.isEmpty()) return // lost before a room existed: nothing to log
        val own = app.trust.requireActive(app.crypto.deviceId)
        // The peer's device is the active one, else the first rung leg's device, else any trusted
        // device of the peer user; with none the call is not logged.
        val peerDevice = activeDevice ?: legs.keys.firstOrNull()
            ?: app.trust.devices().firstOrNull { it.userId == call.peer }?.deviceId ?: return
        val started = Instant.fromEpochMilliseconds(call.startedAt)
        val media = if (call.video) MediaState.VIDEO_ON else MediaState.AUDIO_ON
        runCatching {
            val joined = call.connectedAt?.let { Instant.fromEpochMilliseconds(it) }
            // This device's participant spans from start to now; the peer's joined at connectedAt,
            // null when the call never connected, with no leave time.
            val participants = listOf(
                CallParticipant(own.userId, own.deviceId, started, Instant.fromEpochMilliseconds(now()), ParticipantRole.MEMBER, media),
                CallParticipant(call.peer, peerDevice, joined, null, ParticipantRole.MEMBER, media),
            )
            // The initiator is this device for outgoing calls and the peer device otherwise; each
            // end maps to a call end reason below.
            app.repositories.insert(
                Call(
                    CallId(call.room),
                    if (call.video) CallType.VOIP_VIDEO else CallType.VOIP_AUDIO,
                    if (call.outgoing) own.deviceId else peerDevice,
                    participants,
                    started,
                    joined,
                    Instant.fromEpochMilliseconds(now()),
                    when (end) {
                        AppCallEnd.COMPLETED -> CallEndReason.NORMAL
                        AppCallEnd.DECLINED, AppCallEnd.BUSY -> CallEndReason.REJECTED
                        AppCallEnd.NO_ANSWER, AppCallEnd.MISSED, AppCallEnd.CANCELLED -> CallEndReason.MISSED
                        AppCallEnd.FAILED, AppCallEnd.UNAVAILABLE -> CallEndReason.FAILED
                    },
                    null,
                    null,
                    null,
                    CallMetadata(emptyList(), null, "", null),
                ),
            )
        }
    }

    companion object {
        /**
         * Caller-side ring limit; the callee waits 15,000 ms longer in ringingIn.
         */
        const val RING_TIMEOUT_MS = 45_000L
        const val CONNECT_TIMEOUT_MS = 30_000L
        const val DISCONNECT_TIMEOUT_MS = 15_000L

        /**
         * nameUUIDFromBytes yields a name-based UUID, so the same room and device always give the
         * same leg id on every device.
         */
        fun legId(room: String, device: DeviceId): String =
            UUID.nameUUIDFromBytes("saatva-call-v1:$room:${device.value}".encodeToByteArray()).toString()
    }
}
