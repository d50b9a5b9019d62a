/*
 * Uses an operation's origin value as the second key when comparing winners.
 */
package com.daldato.shared.services

internal object OriginOf : (DeltaOperation) -> Comparable<*>? {
    override fun invoke(op: DeltaOperation): Comparable<*>? = op.origin.value
}
