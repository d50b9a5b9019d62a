package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Platform
import kotlinx.coroutines.CoroutineScope

/**
 * Same as CommunicationRuntime, but the policy is a DevelopmentCommunicationPolicy; the native and
 * keys stores, platform and label reach only the policy, while protectedState goes to both.
 */
class DevelopmentCommunicationRuntime(
    backend: HttpIdentityBackend,
    deviceId: DeviceId,
    database: SaatvaDatabase,
    scope: CoroutineScope,
    native: TransactionalSecureStorage,
    keys: SecureStorage,
    protectedState: TransactionalSecureStorage,
    platform: Platform,
    label: String,
) : CommunicationRuntime(
    backend,
    deviceId,
    database,
    scope,
    protectedState,
    DevelopmentCommunicationPolicy(
        backend,
        deviceId,
        database,
        native,
        keys,
        protectedState,
        platform,
        label,
    ),
)
