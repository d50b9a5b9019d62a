/*
 * Computes the Merkle root over all stored operations, in map iteration order.
 */
package com.daldato.shared.services

internal object DeltaSyncServiceRoot : (LocalServiceState) -> String {
    override fun invoke(it: LocalServiceState): String {
      return SyncMerkle.root(it.operations.values.toList())
    }
}
