/*
 * Immutable serializable record of one entry in a user's contact list; the linked user, phone hash
 * and avatar may be null.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Every property type, including ContactId, UserId and ContactSource, must itself be serializable
 * for this to compile.
 */
@Serializable
data class Contact(
    val contactId: ContactId,
    val ownerUserId: UserId,
    val contactUserId: UserId?,
    val phoneHash: String?,
    val displayName: String,
    val avatarUri: String?,
    val addedAt: Instant,
    val source: ContactSource,
    val blocked: Boolean,
    val favorite: Boolean,
)
