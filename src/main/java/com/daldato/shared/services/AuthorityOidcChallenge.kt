/*
 * Serializable record tying a public OIDC challenge to an installation and key, with mutable
 * attempt count and in-progress flag.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.OidcChallenge
import kotlinx.serialization.Serializable

@Serializable
data class AuthorityOidcChallenge(
    val public: OidcChallenge,
    val installation: DeviceId,
    val key: ByteArray,
    var attempts: Int = 0,
    var inProgress: Boolean = false,
)
