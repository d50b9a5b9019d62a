package com.daldato.shared.domain

/**
 * A person in a group: the [user], their display [name] and the per-group
 * [eligible] flag, which defaults to `true`.
 */
data class GroupPerson(
    val user: UserId,
    val name: String,
    val eligible: Boolean = true,
)
