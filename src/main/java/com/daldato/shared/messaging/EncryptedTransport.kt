package com.daldato.shared.messaging

import com.daldato.shared.domain.DeviceId

interface EncryptedTransport {
    val device: DeviceId
    suspend fun publish(publication:ByteArray)
    /**
     * Transports that cannot report remaining prekeys inherit this default, so a prekey count
     * request fails for them rather than returning a count.
     */
    suspend fun preKeyCount():Int=throw UnsupportedOperationException("Prekey availability unavailable")
    suspend fun claimPreKey(recipient:DeviceId):ByteArray
    suspend fun submit(wire:ByteArray):RelayStatus
    suspend fun receive():List<ByteArray>
    suspend fun acknowledge(id:String)
    suspend fun status(id:String):RelayStatus
}
