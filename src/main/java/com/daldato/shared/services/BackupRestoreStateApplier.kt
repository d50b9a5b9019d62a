/*
 * When invoked, copies a backup's private state into a LocalServiceState: deletions are merged
 * first, then each backed-up map is copied into its live counterpart, and search state is cleared
 * last.
 */
package com.daldato.shared.services

internal class BackupRestoreStateApplier(
    private val data: BackupData,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        data.privateState.deletions.values.forEach { mergeDeletion(s, it) }
        // Each putAll replaces live entries sharing a key and keeps all others.
        s.groupMessages.putAll(data.privateState.groupMessages)
        s.groupViews.putAll(data.privateState.groupViews)
        s.communities.putAll(data.privateState.communities)
        s.attachments.putAll(data.privateState.attachments)
        s.recordings.putAll(data.privateState.recordings)
        s.reminders.putAll(data.privateState.reminders)
        s.restoredMessages.putAll(data.privateState.restoredMessages)
        s.selfMessages.putAll(data.privateState.selfMessages)
        s.search.clear()
    }
}
