/*
 * Wraps an HttpIdentityBackend as a CallRoomAuthority by returning an anonymous object whose seven
 * overrides each pass their arguments unchanged to the backend method of the same name and return
 * its result.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

fun HttpIdentityBackend.callRooms(): CallRoomAuthority = object : CallRoomAuthority {
    // The qualified this@callRooms is required because a plain receiver here would be the
    // anonymous object, so the call would recurse into this override instead of reaching the
    // backend.
    override suspend fun createCall(video: Boolean, invited: Set<UserId>) =
        this@callRooms.createCall(video, invited)

    override suspend fun callState(id: String) = this@callRooms.callState(id)

    override suspend fun joinCall(id: String) = this@callRooms.joinCall(id)

    override suspend fun leaveCall(id: String) = this@callRooms.leaveCall(id)

    override suspend fun callIceServers(id: String) = this@callRooms.callIceServers(id)

    override suspend fun submitMedia(id: String, ciphertext: ByteArray) =
        this@callRooms.submitMedia(id, ciphertext)

    override suspend fun transcribe(
        id: String,
        stream: String,
        sequence: Int,
        languageHint: String,
        pcm: ByteArray,
    ) = this@callRooms.transcribe(id, stream, sequence, languageHint, pcm)
}
