/*
 * Holds one member's user id, display name and admin flag.
 */
package com.daldato.ui.chats

import com.daldato.shared.domain.UserId

data class MemberUi(
    val userId: UserId,
    val name: String,
    val isAdmin: Boolean,
)
