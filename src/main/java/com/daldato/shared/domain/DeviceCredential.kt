package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A plain class, so equals compares by reference, not by the token.
 */
@Serializable
public class DeviceCredential(
    public val token: String,
    public val session: DeviceSession,
) {
    /**
     * Fixed text keeps the bearer token out of logs.
     */
    override fun toString(): String = "DeviceCredential(redacted)"
}
