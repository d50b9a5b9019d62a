package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Who may see this user's "last seen" timestamp.
 */
@Serializable
enum class LastSeenVisibility { EVERYONE, CONTACTS, NOBODY }
