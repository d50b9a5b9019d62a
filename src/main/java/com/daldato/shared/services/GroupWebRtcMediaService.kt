/*
 * Turns a one-to-one WebRTC media service into a mesh of pairwise legs, one for each remote member
 * of a small group room. Each public call first revalidates the room from currentRoom. It then
 * maps the peer device to a leg id that both ends compute the same way, and passes the call to the
 * inner media service. Room checks keep shared state under guard: the last accepted room and the
 * set of known remote devices, whose departures end their legs. Any failed check closes the whole
 * service, so later calls fail at check(!closed).
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.MediaConnectionPhase
import com.daldato.shared.messaging.EncryptedTransport
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

class GroupWebRtcMediaService(
    crypto: LibSignalMessagingProvider, transport: EncryptedTransport,
    private val trust: DeviceTrustService, privacy: PrivacyService, state: LocalServiceStore,
    factory: NativeWebRtcFactory?, servers: List<IceServer>, now: () -> Long,
    private val currentRoom: () -> GroupCallRoom,
    submit: suspend (String, ByteArray) -> Unit,
) : Closeable {
    private val local = crypto.deviceId; private val guard = Any(); private var closed = false
    private var previous: GroupCallRoom? = null; private val known = linkedSetOf<DeviceId>()
    private val apps = ConcurrentHashMap<String, (String, String) -> Unit>()
    /**
     * The send callback refuses bytes for any leg that does not belong to a current remote member,
     * then submits them under the room id. The call factory builds the first signalling record
     * with the two devices sorted by value, so both ends agree on the order.
     */
    internal val media = WebRtcMediaService(crypto, transport, trust, privacy, state, factory, servers, now, { leg, bytes ->
        val room = room(); require(room.members.any { it.deviceId != local && identifier(room.id, it.deviceId) == leg })
        submit(room.id, bytes)
    }, { leg ->
        val room = room(); val remote = room.members.single { it.deviceId != local && identifier(room.id, it.deviceId) == leg }.deviceId
        val ordered = listOf(local, remote).sortedBy { it.value }
        SignallingCall(leg, ordered[0], ordered[1], SignallingState.CONNECTING, 0, 0, 0, null, false)
    })

    // Both ends derive the same per-pair leg id from the room id and the sorted device ids.
    private fun identifier(room: String, peer: DeviceId): String {
        val pair = listOf(local.value, peer.value).sorted()
        // Example: local "b" and peer "a" sort to a then b, so both sides hash the same text and
        // get the same name-based UUID.
        return UUID.nameUUIDFromBytes("saatva-mesh-v1:$room:${pair[0]}:${pair[1]}".encodeToByteArray()).toString()
    }
    // Validates the current room; any failure closes the service. Legs of departed members are terminated.
    internal fun room(): GroupCallRoom = try {
        val (room, removed) = synchronized(guard) {
            // A room must have one to four members and a revision of at least one, and must not be
            // ended.
            check(!closed); val room = currentRoom(); require(room.members.size in 1..4 && room.revision >= 1 && !room.ended)
            // The round trip through UUID accepts only an id already in canonical form.
            require(UUID.fromString(room.id).toString() == room.id)
            require(room.members.map { it.userId }.distinct().size == room.members.size)
            require(room.members.map { it.deviceId }.distinct().size == room.members.size)
            require(room.members.any { it.deviceId == local } && trust.requireActive(local).permissions.receiveCalls)
            // Every member, the local device included, must be a known device of the same user,
            // allowed to receive calls and currently reachable.
            room.members.forEach { member -> val device = checkNotNull(trust.device(member.deviceId)); require(device.userId == member.userId && device.permissions.receiveCalls && trust.canReceive(device.deviceId)) }
            previous?.let { old ->
                require(room.id == old.id && room.initiator == old.initiator && room.video == old.video && room.revision >= old.revision)
                require(!(room.revision == old.revision && room != old))
            }
            previous = room; val active = room.members.map { it.deviceId }.toSet() - local
            // Example: known {A,B} and a room now holding {local,B,C} give removed {A} and known
            // {B,C}.
            val removed = known - active; known.removeAll(removed); known += active
            room to removed
        }
        // Legs of removed members are ended after the lock is released.
        removed.forEach { media.terminate(identifier(room.id, it)) }
        room
    } catch (error: Exception) { close(); throw error }
    internal fun leg(peer: DeviceId): String {
        val room = room(); require(peer != local && room.members.any { it.deviceId == peer }); return identifier(room.id, peer)
    }
    suspend fun offer(peer: DeviceId, iceRestart: Boolean = false) = result { val room = room(); media.offer(leg(peer), room.video, iceRestart).getOrThrow() }
    suspend fun receive() = result { room(); media.receive().getOrThrow() }
    fun refresh() = runCatching { room(); Unit }
    fun iceCandidates(peer: DeviceId): Flow<NativeIceCandidate> = media.iceCandidates(leg(peer)); fun connectionState(peer: DeviceId): StateFlow<MediaConnectionPhase>? = media.connectionState(leg(peer))
    suspend fun ice(peer: DeviceId, candidate: NativeIceCandidate) = result { media.ice(leg(peer), candidate.mid, candidate.index, candidate.candidate).getOrThrow() }
    suspend fun microphone(peer: DeviceId, enabled: Boolean, confirmed: Boolean) = result { media.microphone(leg(peer), enabled, confirmed).getOrThrow() }
    suspend fun lowData(peer: DeviceId, enabled: Boolean) = result { room(); media.lowData(leg(peer), enabled).getOrThrow() }
    fun microphoneAudio(peer: DeviceId): Flow<ShortArray>? = media.microphoneAudio(leg(peer))
    suspend fun sendApp(peer: DeviceId, type: String, payload: String) = result { room(); media.sendApp(leg(peer), type, payload).getOrThrow() }
    /**
     * Handlers are stored per leg. Each registration replaces media.onApp with one dispatcher, so
     * a message reaches only the handler for its own leg.
     */
    fun onApp(peer: DeviceId, handler: (String, String) -> Unit) { val id = leg(peer); apps[id] = handler; media.onApp = { call, type, payload -> apps[call]?.invoke(type, payload) } }
    suspend fun camera(peer: DeviceId, enabled: Boolean, confirmed: Boolean, frontFacing: Boolean = true) =
        result { require(!enabled || room().video); media.camera(leg(peer), enabled, confirmed, frontFacing).getOrThrow() }
    fun security(peer: DeviceId) = runCatching { media.security(leg(peer)).getOrThrow() }
    /**
     * closed is set under guard, so any later room check fails. Media is closed after the lock is
     * released.
     */
    override fun close() { synchronized(guard) { closed = true; known.clear() }; media.close() }
}
