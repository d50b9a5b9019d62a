/*
 * A callback that does nothing when invoked, for callers that require an action.
 */
package com.daldato.shared.services

internal object BackupServiceEmptyAction : (() -> Unit) {

    override fun invoke() {
    }
}
