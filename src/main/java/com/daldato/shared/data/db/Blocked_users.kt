/*
 * Immutable record of two user id strings and a Long; equality compares each field by position, so
 * swapping the two ids gives an unequal record.
 */
package com.daldato.shared.data.db

public data class Blocked_users(
    public val blocker_user_id: String,
    public val blocked_user_id: String,
    public val blocked_at: Long,
) {
    public override fun toString(): String = """
    |Blocked_users [
    |  blocker_user_id: $blocker_user_id
    |  blocked_user_id: $blocked_user_id
    |  blocked_at: $blocked_at
    |]
    """.trimMargin()
}
