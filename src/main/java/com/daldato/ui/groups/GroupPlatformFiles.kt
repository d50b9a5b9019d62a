/*
 * Declares the platform hooks used by the group screens. Picking and saving a file report back
 * through Result callbacks, and composables draw picture bytes and handle back.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.daldato.shared.domain.GroupPickedFile

interface GroupPlatformFiles {
    fun choose(photo: Boolean, result: (Result<GroupPickedFile>) -> Unit)
    fun save(file: GroupPickedFile, result: (Result<Unit>) -> Unit)
    @Composable fun Picture(bytes: ByteArray, modifier: Modifier)
    /**
     * Does nothing by default, so implementations may leave back handling out.
     */
    @Composable fun Back(enabled: Boolean, action: () -> Unit) {}
}
