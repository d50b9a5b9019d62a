/*
 * Turns a typed contact identifier into a single discovery call and maps the result to user-facing
 * outcomes. resolve trims and classifies the input, validates it, builds a display label, then
 * calls the injected add function once. addByIdentifier collapses resolve's three outcomes into a
 * ContactRequestResult. The companion helpers format Indian mobile numbers for display and turn
 * failures into localized messages.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.DiscoveredContact
import com.daldato.shared.domain.DiscoveryException
import com.daldato.shared.domain.DiscoveryFailure
import com.daldato.shared.domain.OtpChannel
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.VerificationInput

/**
 * [ContactLookup] that resolves a typed identifier through the injected [add] call:
 * input containing `@` is treated as an email, anything else as a mobile number.
 */
class DiscoveryContactLookup(
    private val add: suspend (OtpChannel, String, String?) -> Result<DiscoveredContact?>,
) : ContactLookup {

    /**
     * Invalid input returns before add is called, so the injected call only sees a checked channel
     * and identifier.
     */
    suspend fun resolve(input: String): DiscoveryOutcome {
        val trimmed = input.trim()
        val (channel, identifier) = when {
            !trimmed.contains('@') -> {
                // A null from discoveryMobile means the text is not an accepted mobile number.
                val e164 = VerificationInput.discoveryMobile(trimmed)
                    ?: return DiscoveryOutcome.Failed(Strings.discovery_invalid_identifier)
                OtpChannel.MOBILE to e164
            }
            // Input containing @ is accepted only if isValidEmail passes; it never falls back to
            // the mobile path.
            VerificationInput.isValidEmail(trimmed) -> OtpChannel.EMAIL to trimmed
            else -> return DiscoveryOutcome.Failed(Strings.discovery_invalid_identifier)
        }
        // Display label: the formatted number for phones, the typed email otherwise.
        val label = if (channel == OtpChannel.MOBILE) displayNumber(identifier) else trimmed
        return add(channel, identifier, label).fold(
            onSuccess = { found ->
                if (found != null) {
                    // The same label passed to add is reused here, so the registered result shows
                    // that text.
                    DiscoveryOutcome.Registered(found.conversation, found.user, label)
                } else {
                    DiscoveryOutcome.NotRegistered
                }
            },
            onFailure = { DiscoveryOutcome.Failed(failureMessage(it)) },
        )
    }

    override suspend fun addByIdentifier(identifier: String): ContactRequestResult =
        when (val outcome = resolve(identifier)) {
            is DiscoveryOutcome.Registered -> ContactRequestResult.Done
            DiscoveryOutcome.NotRegistered -> ContactRequestResult.NotFound
            is DiscoveryOutcome.Failed -> ContactRequestResult.Unavailable(outcome.message)
        }

    companion object {
        /** `+91XXXXXXXXXX` → `+91 XXXXX XXXXX`; any other value is returned unchanged. */
        fun displayNumber(e164: String): String =
            if (e164.startsWith("+91") && e164.length == 13) {
                "+91 ${e164.substring(3, 8)} ${e164.substring(8)}"
            } else {
                e164
            }

        fun failureMessage(error: Throwable): String =
            when ((error as? DiscoveryException)?.failure) {
                DiscoveryFailure.RATE_LIMITED ->
                    Strings.discovery_rate_limited
                DiscoveryFailure.OWN_ACCOUNT ->
                    Strings.discovery_own_number
                DiscoveryFailure.NETWORK ->
                    Strings.email_auth_network
                DiscoveryFailure.UNAVAILABLE,
                null -> Strings.discovery_unavailable
            }
    }
}
