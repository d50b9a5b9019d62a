/*
 * Holds one ICE server entry for calls; the constructor refuses any URL, user name, credential or
 * expiry outside fixed rules, and toString hides the credential.
 */
package com.daldato.shared.services

import java.net.URI

class IceServer(
    val urls: List<String>,
    val username: String? = null,
    val credential: String? = null,
    val expiresAt: Long? = null,
) {
    /**
     * Each URL must use stun, stuns, turn or turns, with a host, an optional port from 1 to 65535
     * and no user info or path. Only turn and turns take a query, which must be transport=udp or
     * tcp, and turns with udp fails, e.g. turns:h:5349?transport=udp.
     */
    init {
        require(urls.size in 1..8)
        urls.forEach { value ->
            require(value.length in 1..512 && value.none { it.isWhitespace() || it.isISOControl() })
            val scheme = value.substringBefore(':')
            require(scheme in setOf("stun", "stuns", "turn", "turns"))
            val address = value.substringAfter(':')
            val authority = address.substringBefore('?')
            // Host and port are parsed with the https URI grammar
            val uri = URI("https://$authority")
            require(
                !uri.host.isNullOrBlank() && uri.rawUserInfo == null && uri.path.isNullOrEmpty() &&
                    uri.rawFragment == null && uri.port in -1..65_535 && uri.port != 0
            )
            if (address.contains('?')) {
                require(
                    scheme in setOf("turn", "turns") &&
                        address.substringAfter('?') in setOf("transport=udp", "transport=tcp")
                )
            }
            require(!(scheme == "turns" && address.endsWith("transport=udp")))
        }
        // Any turn or turns URL needs both a non-blank user name and a non-blank credential.
        require(urls.none { it.startsWith("turn:") || it.startsWith("turns:") } || (!username.isNullOrBlank() && !credential.isNullOrBlank()))
        require(username == null || (username.length in 1..512 && username.all { !it.isISOControl() }))
        require(credential == null || (credential.length in 1..4096 && credential.all { !it.isISOControl() }))
        require(expiresAt == null || expiresAt > 0)
    }

    override fun toString(): String = "IceServer(redacted)"
}
