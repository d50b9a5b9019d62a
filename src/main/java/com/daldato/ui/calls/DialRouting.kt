package com.daldato.ui.calls

import com.daldato.ui.contacts.DiscoveryOutcome
import com.daldato.ui.localization.Strings

/**
 * Map a DaldaTo discovery [outcome] to what the dial card should do for [intent].
 * A registered user routes a message to its opened conversation and a call intent to an in-app call
 * to that one target; a negative or failed lookup stays on the card with the reason.
 */
fun decideDial(outcome: DiscoveryOutcome, intent: DialIntent, mobileNetwork: Boolean): DialDecision =
    when (outcome) {
        is DiscoveryOutcome.Registered -> when (intent) {
            DialIntent.MESSAGE -> DialDecision.OpenChat(outcome.conversation)
            // Both app-call intents target exactly one user under the contact's label; video is
            // true only for APP_VIDEO.
            DialIntent.APP_AUDIO, DialIntent.APP_VIDEO -> DialDecision.AppCall(
                target = CallTarget(outcome.label, listOf(outcome.user)),
                video = intent == DialIntent.APP_VIDEO,
            )
        }
        // Only a negative lookup depends on mobileNetwork, which picks a different notice text; a
        // failed lookup shows its own message.
        DiscoveryOutcome.NotRegistered -> DialDecision.Notice(
            if (mobileNetwork) Strings.number_not_on_daldato_mobile else Strings.number_not_on_daldato,
        )
        is DiscoveryOutcome.Failed -> DialDecision.Notice(outcome.message)
    }
