/*
 * Accepts only a bare https origin with a dotted host, an optional port and no blocked suffix, and
 * otherwise returns null.
 */
package com.daldato.ui.config

object ReleaseEndpoints {
    /**
     * Needs a dot and an alphabetic TLD; only one trailing slash may follow the port.
     */
    private val origin = Regex("^https://((?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63})(?::([0-9]{1,5}))?/?$")
    val blockedSuffixes = listOf(
        ".local", ".localhost", ".internal", ".invalid", ".test", ".lan", ".home.arpa",
        ".elb.amazonaws.com", ".compute.amazonaws.com", ".compute-1.amazonaws.com",
        ".ngrok.io", ".ngrok.app", ".ngrok.dev", ".ngrok-free.app", ".ngrok-free.dev",
        ".trycloudflare.com", ".loca.lt", ".localtunnel.me",
        ".serveo.net", ".serveousercontent.com", ".localhost.run", ".lhr.life", ".devtunnels.ms",
    )

    fun parse(raw: String?): ReleaseEndpoint? {
        val value = raw?.trim()?.lowercase() ?: return null
        if (value.isEmpty()) return null
        val match = origin.matchEntire(value) ?: return null
        val host = match.groupValues[1]
        if (host == "localhost" || blockedSuffixes.any { host.endsWith(it) }) return null
        val port = match.groupValues[2].takeIf { it.isNotEmpty() }?.toIntOrNull()
        // The pattern admits up to five digits, so values such as 0 or 70000 must be rejected
        // here.
        if (port != null && port !in 1..65535) return null
        val authority = if (port == null || port == 443) host else "$host:$port"
        return ReleaseEndpoint(https = "https://$authority", wss = "wss://$authority")
    }
}
