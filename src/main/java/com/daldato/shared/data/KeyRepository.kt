/*
 * Storage contract for key material; every call suspends and returns a Result. Identity keys are
 * raw bytes addressed by a purpose string. Pairwise sessions are addressed by conversation and
 * sender device, group sender keys by group and sender device, and rotateKeys takes the new master
 * key as bytes.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SenderKey
import com.daldato.shared.crypto.Session
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupId

interface KeyRepository {
    suspend fun storeIdentityKey(purpose: String, keyMaterial: ByteArray): Result<Unit>
    suspend fun getIdentityKey(purpose: String): Result<ByteArray?>
    suspend fun storeSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId, session: Session): Result<Unit>
    suspend fun getSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId): Result<Session?>
    suspend fun storeSenderKey(groupId: GroupId, senderDeviceId: DeviceId, senderKey: SenderKey): Result<Unit>
    suspend fun getSenderKey(groupId: GroupId, senderDeviceId: DeviceId): Result<SenderKey?>
    suspend fun rotateKeys(newMasterKey: ByteArray): Result<Unit>
}
