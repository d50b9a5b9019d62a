package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.messaging.EncryptedTransport

/**
 * Each link method below first requires confirmed to be true; require throws
 * IllegalArgumentException, which runCatching returns as a failed Result before trust is called.
 */
class DeviceLinkingService(
  private val trust: DeviceTrustService,
  private val crypto: LibSignalMessagingProvider,
  private val transport: EncryptedTransport,
  private val sync: DeltaSyncService,
) {
  /**
   * The challenge is begun under this device's own id from crypto, never one passed by the caller.
   */
  fun authorize(candidate: DeviceId, verifiedKey: ByteArray, confirmed: Boolean): Result<SignedLinkChallenge> = runCatching {
    require(confirmed)
    val identity = crypto.deviceId
    trust.beginLink(identity, candidate, verifiedKey)
  }

  fun prove(challenge: SignedLinkChallenge, verifiedPrimaryKey: ByteArray, confirmed: Boolean): Result<ByteArray> = runCatching {
    require(confirmed)
    trust.signLink(challenge, verifiedPrimaryKey)
  }

  fun register(candidate: Device, challenge: String, proof: ByteArray, verifiedKey: ByteArray, confirmed: Boolean): Result<SignedDeviceRegistry> = runCatching {
    require(confirmed)
    // Approval runs before export, so if approveLink throws, no registry is exported.
    trust.approveLink(crypto.deviceId, candidate, challenge, proof, verifiedKey)
    trust.exportRegistry(crypto.deviceId)
  }

  suspend fun publishForSync(): Result<Unit> = result {
    val identity = crypto.deviceId
    // This device's sync check runs before any pre-key is created, so a failing check publishes
    // nothing.
    trust.requireSync(identity)
    val preKey = crypto.publishPreKey()
    transport.publish(preKey)
  }

  suspend fun synchronize(peer: DeviceId): Result<Int> = result {
    // Both the peer and this device pass requireSync before any identity is pinned or session
    // touched.
    trust.requireSync(peer)
    trust.requireSync(crypto.deviceId)

    // checkNotNull throws IllegalStateException for an unknown peer, ending the call before
    // pinning.
    val device = checkNotNull(trust.device(peer))

    crypto.pinPeerIdentity(peer, DeviceTrustService.publicIdentity(device))

    // A session is only set up from a claimed pre-key when none exists yet.
    if (!crypto.hasSession(peer)) {
      val key = transport.claimPreKey(peer)
      crypto.establishSession(peer, key)
    }

    // getOrThrow rethrows a send failure instead of nesting one Result inside another.
    sync.send(peer).getOrThrow()
  }

  /**
   * Delegates straight to sync, with none of the trust checks that synchronize makes.
   */
  suspend fun receive(): Result<Int> = sync.receive()
}
