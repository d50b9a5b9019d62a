/*
 * Immutable eight-value record; equality, hashing and copy use every property, including the two
 * nullable Longs.
 */
package com.daldato.shared.data.db

public data class Call_participants(
    public val call_id: String,
    public val user_id: String,
    public val device_id: String,
    public val joined_at: Long?,
    public val left_at: Long?,
    public val role: Long,
    public val media_state: Long,
    public val position: Long,
) {
    public override fun toString(): String = """
    |Call_participants [
    |  call_id: $call_id
    |  user_id: $user_id
    |  device_id: $device_id
    |  joined_at: $joined_at
    |  left_at: $left_at
    |  role: $role
    |  media_state: $media_state
    |  position: $position
    |]
    """.trimMargin()
}
