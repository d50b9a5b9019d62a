/*
 * Immutable pair of two strings, compared by both values and printed one per line.
 */
package com.daldato.shared.data.db

public data class Call_reference_storage(
    public val call_id: String,
    public val storage_key: String,
) {
    public override fun toString(): String = """
    |Call_reference_storage [
    |  call_id: $call_id
    |  storage_key: $storage_key
    |]
    """.trimMargin()
}
