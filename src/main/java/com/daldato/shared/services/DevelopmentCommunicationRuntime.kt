package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Platform
import kotlinx.coroutines.CoroutineScope

/**
 * Same as CommunicationRuntime, but the policy is a DevelopmentCommunicationPolicy; the signal and
 * key stores, platform and device name reach only the policy, while serviceStorage goes to both.
 */
class DevelopmentCommunicationRuntime(
    backend: HttpIdentityBackend,
    installationId: DeviceId,
    database: SaatvaDatabase,
    scope: CoroutineScope,
    signalStorage: TransactionalSecureStorage,
    keyStorage: SecureStorage,
    serviceStorage: TransactionalSecureStorage,
    platform: Platform,
    deviceName: String,
    callMedia: NativeWebRtcFactory? = null,
) : CommunicationRuntime(
    backend,
    installationId,
    database,
    scope,
    serviceStorage,
    DevelopmentCommunicationPolicy(
        backend,
        installationId,
        database,
        signalStorage,
        keyStorage,
        serviceStorage,
        platform,
        deviceName,
    ),
    callMedia,
)
