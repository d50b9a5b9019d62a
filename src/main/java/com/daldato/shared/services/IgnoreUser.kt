/*
 * User callback that ignores the given user id and does nothing.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

internal object IgnoreUser : (UserId) -> Unit {
    override fun invoke(userId: UserId) = Unit
}
