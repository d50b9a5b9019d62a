/*
 * Adds the reference given at construction to the state's backupReferences each time it is
 * invoked.
 */
package com.daldato.shared.services

internal class BackupReferenceAdder(private val reference: String) : (LocalServiceState) -> Unit {
    override fun invoke(it: LocalServiceState) {
        it.backupReferences.add(reference)
    }
}
