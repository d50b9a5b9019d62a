package com.daldato.ui.settings

import com.daldato.shared.data.BackupMetadata
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Device

/**
 * A snapshot of the fetched state the Settings cards need, held as one
 * object so a render swaps everything together.
 *
 * [error] is a load-failure signal: null means nothing failed; non-null means
 * a fetch failed. It does not clear the lists or the cognitive mode.
 */
class SettingsData(
    val devices: List<Device>,
    val blocked: List<Contact>,
    val backups: List<BackupMetadata>,
    val cognitiveMode: CognitiveMode?,
    val isLoading: Boolean,
    val error: String?,
)
