/*
 * Bundles a link challenge with a signature as one serializable value.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class SignedLinkChallenge(
    val challenge: LinkChallenge,
    val signature: ByteArray,
) {
    /**
     * Prints the array contents, since a bare array's toString shows only a type and hash.
     */
    override fun toString(): String = "SignedLinkChallenge(challenge=$challenge, signature=${signature.contentToString()})"
}
