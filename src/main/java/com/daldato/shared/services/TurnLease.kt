/*
 * Holds issued ICE server credentials with expiry in milliseconds.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
class TurnLease(
    val urls: List<String>,
    val username: String,
    val credential: String,
    val expiresAt: Long
) {
    fun iceServer() = IceServer(urls, username, credential, expiresAt)
    /**
     * Keeps username and credential out of logs.
     */
    override fun toString() = "TurnLease(redacted)"
}
