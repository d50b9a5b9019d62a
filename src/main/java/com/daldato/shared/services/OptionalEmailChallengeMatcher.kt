/*
 * Predicate that matches challenges owned by the current session's user on the email channel,
 * whatever their expiry or attempt count.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.OtpChannel

internal class OptionalEmailChallengeMatcher(
    private val current: DeviceSession,
) : (Map.Entry<String, AuthorityChallenge>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, AuthorityChallenge>): Boolean =
        entry.value.user == current.userId &&
            entry.value.public.channel == OtpChannel.EMAIL
}
