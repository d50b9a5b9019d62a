/*
 * Pairs a group member's user id and name with admin and owner flags.
 */
package com.daldato.shared.domain

public data class PrivateGroupMember(
    val user: UserId,
    val name: String,
    val admin: Boolean,
    val owner: Boolean,
)
