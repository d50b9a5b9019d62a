/*
 * Turns local repository data into pickable contacts and groups, querying again on every call,
 * while self invokes the supplied lambda on each read.
 */
package com.daldato.ui.communities

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.UserId
import com.daldato.ui.localization.Strings

/** Adapts the local repositories into community choices. */
class RepositoryCommunityChoices(
    private val repositories: RepositoriesImpl,
    private val selfUser: () -> UserId?,
) : CommunityChoices {
    override val self: UserId? get() = selfUser()
    /**
     * A failed lookup yields an empty list, and blocked contacts and contacts without a user id
     * are dropped.
     */
    override suspend fun contacts(): List<Pair<UserId, String>> =
        (repositories.getAllContacts().getOrDefault(emptyList())
            .filter { !it.blocked }
            .mapNotNull { c -> c.contactUserId?.let { it to c.displayName } })
    /**
     * Keeps only unarchived group conversations, and an untitled group falls back to the localized
     * private-group label.
     */
    override suspend fun groups(): List<Pair<String, String>> =
        (repositories.getAll().getOrDefault(emptyList())
            .filter { it.type == ConversationType.GROUP && !it.archived }
            .map { it.conversationId.value to (it.title ?: Strings.private_group) })
}
