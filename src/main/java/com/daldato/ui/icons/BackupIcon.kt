/*
 * Builds the backup icon from a cloud outline left open along its bottom, above an upward arrow
 * whose shaft ends at y 12.5, just below the head's tip at (12, 12.2).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Backup — cloud with an up-arrow. */
internal object BackupIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Backup",
        autoMirror = false,
        strokes = listOf(
            "M7 18.5a4.5 4.5 0 0 1-.6-9 6 6 0 0 1 11.4 1.2A3.8 3.8 0 0 1 17.5 18.5",
            "M12 19.5v-7",
            "M9.2 15 12 12.2l2.8 2.8",
        ),
    )
}
