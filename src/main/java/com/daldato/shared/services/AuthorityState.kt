package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.ServerConsent
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Every collection is mutable, so callers change the state in place. Because
 * pepper is a ByteArray, the generated equals and hashCode compare it by reference, so two states
 * with equal pepper bytes are not equal.
 */
@Serializable
public data class AuthorityState(
    val version: Int = 1,
    val pepper: ByteArray,
    val accounts: MutableMap<String, UserId> = mutableMapOf(),
    val devices: MutableMap<String, AuthorityDevice> = mutableMapOf(),
    val tokens: MutableMap<String, AuthorityToken> = mutableMapOf(),
    val challenges: MutableMap<String, AuthorityChallenge> = mutableMapOf(),
    val rates: MutableMap<String, RateWindow> = mutableMapOf(),
    val discoverable: MutableSet<String> = mutableSetOf(),
    val calls: MutableMap<String, GroupCallRoom> = mutableMapOf(),
    val privateGroups: MutableMap<String, GroupSnapshot> = mutableMapOf(),
    val privateGroupHistory: MutableMap<String, List<GroupSnapshot>> = mutableMapOf(),
    val contacts: MutableMap<String, AuthorityContacts> = mutableMapOf(),
    val oidcChallenges: MutableMap<String, AuthorityOidcChallenge> = mutableMapOf(),
    val backendOtps: MutableMap<String, BackendOtpRecord> = mutableMapOf(),
    val developmentChallenges: MutableMap<String, DevelopmentPending> = mutableMapOf(),
    val developmentConversations: MutableMap<String, ConversationId> = mutableMapOf(),
    val modelUsage: MutableMap<String, ModelAccountUsage> = mutableMapOf(),
    val consents: MutableMap<String, ServerConsent> = mutableMapOf(),
)
