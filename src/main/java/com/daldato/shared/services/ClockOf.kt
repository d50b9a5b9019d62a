/*
 * Uses an operation's clock as the first key when comparing winners.
 */
package com.daldato.shared.services

internal object ClockOf : (DeltaOperation) -> Comparable<*>? {
    override fun invoke(op: DeltaOperation): Comparable<*>? = op.clock
}
