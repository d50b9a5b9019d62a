/*
 * Serializable record that pairs an installation with its identity public key bytes and a label.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DevelopmentEnrollment(
    public val installation: DeviceId,
    public val identityPublicKey: ByteArray,
    public val label: String,
) {
    /**
     * Leaves every field out of string output.
     */
    override fun toString(): String = "DevelopmentEnrollment(redacted)"
}
