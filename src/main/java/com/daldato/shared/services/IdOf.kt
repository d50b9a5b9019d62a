/*
 * Uses an operation's id as the last tie-breaking key when comparing winners.
 */
package com.daldato.shared.services

internal object IdOf : (DeltaOperation) -> Comparable<*>? {
    override fun invoke(op: DeltaOperation): Comparable<*>? = op.id
}
