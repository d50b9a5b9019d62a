/*
 * User filter that accepts every user id, always returning true.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

internal object AcceptAllUsers : (UserId) -> Boolean {
    override fun invoke(userId: UserId): Boolean = true
}
