package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * A bilateral Double Ratchet session between the local device and one recipient device.
 */
@Serializable
public data class Session(
    val sessionId: String,
    val senderDeviceId: DeviceId,
    val recipientDeviceId: DeviceId,
    val rootKey: ByteArray,
    val chainKeySend: ByteArray,
    val chainKeyReceive: ByteArray,
    val ratchetKeyPairSend: KeyPair,
    val ratchetKeyPairReceive: KeyPair,
    val messageNumberSend: Long,
    val messageNumberReceive: Long,
    val previousCounter: Int,
)
