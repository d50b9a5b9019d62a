/*
 * Returns whatever credential() yields, possibly null, without any checks.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceCredential

internal suspend fun HttpIdentityBackend.currentVerifiedSessionCredential(): DeviceCredential? =
    credential()
