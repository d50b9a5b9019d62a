package com.daldato.shared.services

/** Turns backups off by deleting the stored key and the pending entry locally.
 *  It does not reopen the runtime. */
internal suspend fun turnOff(runtime: CommunicationRuntime, backups: CommunicationRuntimeBackups) {
    // The last-backup time is kept, so status still reports it after backups are off.
    runtime.protectedState.delete(backups.keyName)
    runtime.protectedState.delete(backups.pendingName)
}
