package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapOtpRequest

/**
 * Selects the earlier challenges a new OTP request replaces: those for the same lookup on the same
 * channel.
 */
internal class SupersededChallengeFilter(
    private val hashed: String,
    private val request: BootstrapOtpRequest,
) : (Map.Entry<String, AuthorityChallenge>) -> Boolean {
    /**
     * A challenge for the same lookup on another channel stays in place.
     */
    override fun invoke(entry: Map.Entry<String, AuthorityChallenge>): Boolean =
        entry.value.lookup == hashed && entry.value.public.channel == request.channel
}
