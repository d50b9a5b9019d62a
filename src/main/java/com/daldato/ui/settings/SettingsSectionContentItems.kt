/*
 * Builds the lazy-list rows for one settings section. An instance captures the section, its data
 * and its callbacks, and is handed to a lazy list as its content function. Calling it adds an
 * optional notice row and an optional error row first, then chooses rows with a when on the
 * section. Many rows receive onUnavailable to report messages, and a few rows depend on nullable
 * collaborators such as the backup client or the call settings. Each scope.item or scope.items
 * call appends rows, so the order of the calls is the order shown on screen.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.ThemeMode

/**
 * Implementing the function type lets an instance be passed directly wherever a (LazyListScope) ->
 * Unit is expected.
 */
internal class SettingsSectionContentItems(
    private val notice: String?,
    private val data: SettingsData,
    private val section: SettingsSection,
    private val backups: BackupClient?,
    private val appCalls: AppCalls?,
    private val onUnavailable: (String) -> Unit,
    private val onUnblock: (Contact) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(
        scope: LazyListScope,
    ) {
        // The notice always comes before the error, and both come before every section row.
        if (notice != null) {
            scope.item { settingsNotice(notice) }
        }
        data.error?.let {
            scope.item { settingsError(it) }
        }
        // Sections without a branch fall to else and add nothing after the notice and error rows.
        when (section) {
            SettingsSection.ACCOUNT -> {
                scope.item { AccountCenterIntroCard() }
                scope.item { PreferenceCard() }
                scope.item { settingsItem3(onUnavailable) }
                scope.item { settingsItem4(onUnavailable) }
                scope.item { settingsItem5(onUnavailable) }
                scope.item { settingsItem6(onUnavailable) }
            }
            SettingsSection.PRIVACY -> {
                scope.item { PrivacyIntroCard() }
                scope.item { settingsItem7(onUnavailable) }
                scope.item { settingsItem8(onUnavailable) }
                scope.item { settingsItem9(onUnavailable) }
                scope.item { settingsItem10(onUnavailable) }
                scope.item { settingsItem11(onUnavailable) }
                scope.item { settingsItem12(onUnavailable) }
                scope.item { BlockedHeader() }
                // An empty blocked list shows one placeholder card instead of no rows at all.
                if (data.blocked.isEmpty()) {
                    scope.item { BlockedEmptyCard() }
                } else {
                    val items = data.blocked
                    // The positional arguments match items(count, key, contentType, itemContent).
                    // All three helpers get the same list, so index i means the same contact in
                    // each of them.
                    scope.items(
                        items.size,
                        blockedKey(items),
                        blockedContentType(items),
                        blockedItemContent(items, onUnblock),
                    )
                }
            }
            SettingsSection.SECURITY -> {
                scope.item { settingsItem15(onUnavailable) }
                scope.item { settingsItem16(onUnavailable) }
            }
            SettingsSection.BACKUP -> {
                // With a backup client, one backup card replaces the two fallback rows. Without
                // one, two rows are shown and the first is built from data.
                if (backups != null) {
                    scope.item { BackupCard(backups) }
                } else {
                    scope.item { settingsItem18(data) }
                    scope.item { settingsItem19(onUnavailable) }
                }
            }
            SettingsSection.NOTIFICATIONS -> {
                scope.item { settingsItem20(onUnavailable) }
                scope.item { settingsItem21(onUnavailable) }
            }
            SettingsSection.CHATS -> {
                scope.item { settingsItem22(onUnavailable) }
            }
            SettingsSection.SMART_FEATURES -> {
                scope.item { settingsItem23(onUnavailable) }
                scope.item {
                    SettingsSectionShortcutCard(
                        title = Strings.settings_show_vaya,
                        body = Strings.settings_show_vaya_description,
                        sectionKey = "vaya",
                    )
                }
                scope.item { settingsItem24(onUnavailable) }
            }
            SettingsSection.VAYA -> {
                scope.item { VayaIntroCard() }
            }
            SettingsSection.ACCESSIBILITY -> {
                scope.item { settingsItem25(onUnavailable) }
                scope.item { AccessibilityIntroCard() }
            }
            SettingsSection.PAYMENTS -> {
                scope.item { PaymentsIntroCard() }
            }
            SettingsSection.CALLS -> {
                scope.item { CallsIntroCard() }
                // Reading lowData once into a local means the value checked for null is the same
                // value passed on, and the checks allow smart casts. Either null falls back to a
                // row built from onUnavailable.
                val calls = appCalls
                val low = calls?.lowData
                if (calls != null && low != null) {
                    scope.item { settingsItem26(low, calls) }
                } else {
                    scope.item { settingsItem27(onUnavailable) }
                }
                scope.item { settingsItem28(onUnavailable) }
            }
            SettingsSection.DATA_STORAGE -> {
                scope.item { settingsItem29(onUnavailable) }
                scope.item { settingsItem30(onUnavailable) }
            }
            SettingsSection.DEVICES -> {
                // With no devices, only the empty card appears before the last row. Otherwise one
                // row receives the whole device list.
                if (data.devices.isEmpty()) {
                    scope.item { DevicesEmptyCard() }
                } else {
                    scope.item { settingsItem31(data, onUnavailable) }
                }
                scope.item { settingsItem32(onUnavailable) }
            }
            SettingsSection.LANGUAGE -> {
                scope.item { LanguageIntroCard() }
                // One row per AppLanguage entry, in declaration order. For example, three entries
                // give a count of 3 with indices 0 to 2.
                val items = AppLanguage.entries.toList()
                scope.items(
                    items.size,
                    languageKey(items),
                    languageContentType(items),
                    languageItemContent(items, onUnavailable),
                )
            }
            SettingsSection.APPEARANCE -> {
                // One row per ThemeMode entry, in declaration order, built the same way as the
                // language rows.
                val items = ThemeMode.entries.toList()
                scope.items(
                    items.size,
                    appearanceKey(items),
                    appearanceContentType(items),
                    appearanceItemContent(items, onUnavailable),
                )
            }
            SettingsSection.HELP -> {
                scope.item { settingsItem37(onUnavailable) }
                scope.item { settingsItem38(onUnavailable) }
            }
            SettingsSection.ABOUT -> {
                // The About rows run from the about card through app info and support links to
                // three rows that take onUnavailable.
                scope.item { AboutCard() }
                scope.item { SettingsAppInfoSection() }
                scope.item { settingsSupportLinksSection() }
                scope.item { settingsItem39(onUnavailable) }
                scope.item { settingsItem40(onUnavailable) }
                scope.item { settingsItem41(onUnavailable) }
            }
            else -> Unit
        }
    }
}
