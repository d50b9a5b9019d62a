package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId

/**
 * The peer device a 1:1 conversation sends to, with the identity key it was trusted under.
 */
class PeerEndpoint(
    val userId: UserId,
    val deviceId: DeviceId,
    val identityPublicKey: ByteArray,
)
