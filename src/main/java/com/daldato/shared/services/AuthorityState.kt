package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.ServerConsent
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Mutable default collections are exposed as read-only Map types, but discoverable is declared
 * MutableSet, so callers can change it in place while the other fields need a copy(). Because
 * pepper is a ByteArray, the generated equals and hashCode compare it by reference, so two states
 * with equal pepper bytes are not equal.
 */
@Serializable
public data class AuthorityState(
    val version: Int = 1,
    val pepper: ByteArray,
    val accounts: Map<String, UserId> = mutableMapOf(),
    val devices: Map<String, AuthorityDevice> = mutableMapOf(),
    val tokens: Map<String, AuthorityToken> = mutableMapOf(),
    val challenges: Map<String, AuthorityChallenge> = mutableMapOf(),
    val rates: Map<String, RateWindow> = mutableMapOf(),
    val discoverable: MutableSet<String> = mutableSetOf(),
    val calls: Map<String, GroupCallRoom> = mutableMapOf(),
    val privateGroups: Map<String, GroupSnapshot> = mutableMapOf(),
    val privateGroupHistory: Map<String, List<GroupSnapshot>> = mutableMapOf(),
    val contacts: Map<String, AuthorityContacts> = mutableMapOf(),
    val oidcChallenges: Map<String, AuthorityOidcChallenge> = mutableMapOf(),
    val backendOtps: Map<String, BackendOtpRecord> = mutableMapOf(),
    val developmentChallenges: Map<String, DevelopmentPending> = mutableMapOf(),
    val developmentConversations: Map<String, ConversationId> = mutableMapOf(),
    val modelUsage: Map<String, ModelAccountUsage> = mutableMapOf(),
    val consents: Map<String, ServerConsent> = mutableMapOf(),
)
