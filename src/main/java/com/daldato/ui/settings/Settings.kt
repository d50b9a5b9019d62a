/*
 * Builds the settings screens: a grouped home list of sections, a page for each section, and the
 * individual rows those pages use. settingsGroups drives SettingsHomeContent, which takes each
 * section's title and icon from the two lookup tables and hands taps to onOpen; the host then
 * shows SettingsSectionContent, which delegates the list body to settingsSectionBody. Account
 * preference rows load AccountSetupPreferences from the onboarding binding's settings inside a
 * LaunchedEffect and keep them in local state. Their changes go through persistPreference or
 * reconcileDiscoveryPreference, which flip a saving flag that disables the controls while a write
 * runs. Theme, language and motion rows call their controllers with the onboarding binding and
 * report failures through onUnavailable.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import com.daldato.shared.data.BackupMetadata
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.LastSeenVisibility
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.Platform
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.SectionHeader
import com.daldato.ui.contacts.LocalDiscoveryPreferenceSync
import com.daldato.ui.contacts.reconcileDiscoveryPreference
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.media.formatBytes as mediaFormatBytes
import com.daldato.ui.onboarding.LocalOnboardingBinding
import com.daldato.ui.onboarding.languageStatus
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import kotlinx.coroutines.launch

const val SUPPORT_EMAIL = "contact@messenger.example"

/**
 * Each pair is a group header title and its sections, in the order they appear on screen. All
 * seventeen sections that settingsSectionTitle covers appear exactly once. The group titles also
 * become LazyColumn keys, so two groups with the same localized title would collide.
 */
fun settingsGroups(): List<Pair<String, List<SettingsSection>>> = listOf(
    Strings.settings_group_account to listOf(
        SettingsSection.ACCOUNT, SettingsSection.PRIVACY, SettingsSection.SECURITY,
        SettingsSection.DEVICES, SettingsSection.BACKUP,
    ),
    Strings.settings_group_app to listOf(
        SettingsSection.NOTIFICATIONS, SettingsSection.CHATS, SettingsSection.CALLS,
        SettingsSection.DATA_STORAGE,
    ),
    Strings.settings_group_personal to listOf(
        SettingsSection.APPEARANCE, SettingsSection.LANGUAGE, SettingsSection.ACCESSIBILITY,
        SettingsSection.SMART_FEATURES, SettingsSection.VAYA,
    ),
    Strings.settings_group_more to listOf(
        SettingsSection.PAYMENTS, SettingsSection.HELP, SettingsSection.ABOUT,
    ),
)

/**
 * The when has no else branch, so adding a SettingsSection entry will not compile until it gets a
 * title here. CHATS and CALLS reuse the general chats and calls strings instead of
 * settings-specific ones.
 */
fun settingsSectionTitle(section: SettingsSection): String = when (section) {
    SettingsSection.ACCOUNT -> Strings.settings_account
    SettingsSection.PRIVACY -> Strings.settings_privacy
    SettingsSection.SECURITY -> Strings.settings_security
    SettingsSection.NOTIFICATIONS -> Strings.settings_notifications
    SettingsSection.CHATS -> Strings.chats
    SettingsSection.CALLS -> Strings.calls
    SettingsSection.DATA_STORAGE -> Strings.settings_data
    SettingsSection.DEVICES -> Strings.linked_devices
    SettingsSection.LANGUAGE -> Strings.settings_language
    SettingsSection.APPEARANCE -> Strings.settings_appearance
    SettingsSection.HELP -> Strings.settings_help
    SettingsSection.ABOUT -> Strings.settings_about_legal
    SettingsSection.BACKUP -> Strings.settings_backup
    SettingsSection.ACCESSIBILITY -> Strings.settings_accessibility
    SettingsSection.SMART_FEATURES -> Strings.settings_smart_features
    SettingsSection.VAYA -> Strings.vaya_settings
    SettingsSection.PAYMENTS -> Strings.settings_payments
}

/**
 * VAYA deliberately maps to the same Chats icon as CHATS. Like the title table, this when must
 * stay exhaustive.
 */
private fun settingsSectionIcon(section: SettingsSection): AppIcon = when (section) {
    SettingsSection.ACCOUNT -> AppIcon.Account
    SettingsSection.PRIVACY -> AppIcon.Privacy
    SettingsSection.SECURITY -> AppIcon.Security
    SettingsSection.NOTIFICATIONS -> AppIcon.Notifications
    SettingsSection.CHATS -> AppIcon.Chats
    SettingsSection.CALLS -> AppIcon.Calls
    SettingsSection.DATA_STORAGE -> AppIcon.Storage
    SettingsSection.DEVICES -> AppIcon.Device
    SettingsSection.LANGUAGE -> AppIcon.Globe
    SettingsSection.APPEARANCE -> AppIcon.Palette
    SettingsSection.HELP -> AppIcon.Help
    SettingsSection.ABOUT -> AppIcon.Info
    SettingsSection.BACKUP -> AppIcon.Backup
    SettingsSection.ACCESSIBILITY -> AppIcon.Accessibility
    SettingsSection.SMART_FEATURES -> AppIcon.Assistant
    SettingsSection.VAYA -> AppIcon.Chats
    SettingsSection.PAYMENTS -> AppIcon.Payments
}

/**
 * selected is the section currently open beside the list. When it is null, no row shows the radio
 * marker.
 */
@Composable
fun SettingsHomeContent(
    selected: SettingsSection?,
    onOpen: (SettingsSection) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole list is one lazy column. Each group emits a header item followed by its section
    // items.
    LazyColumn(modifier.fillMaxSize()) {
        for ((group, sections) in settingsGroups()) {
            // Header keys are built from the localized group title, and section keys from the enum
            // name. Compose rejects duplicate keys, so a section listed in two groups would crash
            // the list.
            item(key = "group:$group") { SectionHeader(group) }
            items(sections, key = { it.name }) { s ->
                ListItem(
                    modifier = Modifier.clickable { onOpen(s) },
                    leadingContent = { SaatvaIcon(settingsSectionIcon(s), null) },
                    headlineContent = { Text(settingsSectionTitle(s)) },
                    trailingContent = { if (s == selected) RadioButton(true, onClick = null) },
                )
            }
        }
    }
}

/**
 * While data.isLoading is true, only LoadingState is shown. Otherwise the section body fills a
 * LazyColumn.
 */
@Composable
fun SettingsSectionContent(
    section: SettingsSection, data: SettingsData, onBack: (() -> Unit)?,
    onUnblock: (Contact) -> Unit,
    onUnavailable: (String) -> Unit,
    notice: String?,
    modifier: Modifier = Modifier,
) {
    // The backup client and calls are read here because settingsSectionBody runs in the
    // non-composable LazyListScope builder. That builder cannot read composition locals itself.
    val backups = LocalBackupClient.current
    val calls = LocalAppCalls.current
    SaatvaPage(settingsSectionTitle(section), modifier, onBack = onBack) {
        if (data.isLoading) {
            LoadingState()
        } else LazyColumn(Modifier.fillMaxSize()) {
            settingsSectionBody(section, data, notice, backups, calls, onUnavailable, onUnblock)
        }
    }
}

/**
 * A null mode means the user has not made a choice yet. It gets its own label instead of being
 * treated as OFF.
 */
internal fun cognitiveModeLabel(mode: CognitiveMode?) = when (mode) {
    null -> Strings.smart_features_not_set; CognitiveMode.OFF -> Strings.smart_features_off
    CognitiveMode.ON_DEVICE -> Strings.smart_features_on_device
    CognitiveMode.ENHANCED -> Strings.smart_features_enhanced
}

@Composable internal fun BackupStatus(backups: List<BackupMetadata>) {
    // The newest backup is the one with the largest createdAt. An empty list gives null, and the
    // row then shows no_backups instead of a date and size.
    val latest = backups.maxByOrNull { it.createdAt }
    ListItem(
        headlineContent = { Text(Strings.settings_backup) },
        supportingContent = {
            Text(latest?.let {
                "${UiFormat.shortDateTime(it.createdAt)} · ${formatBytes(it.sizeBytes)}"
            } ?: Strings.no_backups)
        },
        leadingContent = { SaatvaIcon(AppIcon.Backup, null) },
    )
}

/**
 * The import alias keeps the media helper's name distinct from this private function. That is why
 * this call does not recurse.
 */
private fun formatBytes(bytes: Long): String = mediaFormatBytes(bytes)

fun deviceStatusLabel(status: DeviceStatus) = when (status) {
    DeviceStatus.UNVERIFIED -> Strings.device_unverified
    DeviceStatus.VERIFIED -> Strings.device_verified
    DeviceStatus.ACTIVE -> Strings.device_active
    DeviceStatus.REVOKED -> Strings.device_revoked
    DeviceStatus.TRUSTED -> Strings.device_trusted
    DeviceStatus.EXPIRED -> Strings.device_expired
}

private fun platformLabel(platform: Platform) = when (platform) {
    Platform.ANDROID -> Strings.platform_android; Platform.IOS -> Strings.platform_ios
    Platform.DESKTOP_JVM -> Strings.platform_desktop; Platform.WEB -> Strings.platform_web
}

/**
 * The row is marked as the current device when the onboarding binding's currentDevice matches this
 * device's id. With no binding, the left side of the comparison is null.
 */
@Composable
internal fun DeviceRow(device: Device, onUnavailable: (String) -> Unit) {
    val onboarding = LocalOnboardingBinding.current
    val current = onboarding?.currentDevice == device.deviceId
    ListItem(
        headlineContent = {
            Text(device.deviceName + if (current) " · ${Strings.current_device}" else "")
        },
        supportingContent = {
            Text(
                "${platformLabel(device.platform)} · ${deviceStatusLabel(device.status)} · " +
                    "${Strings.last_active} ${UiFormat.shortDateTime(device.lastActiveAt)}",
            )
        },
        leadingContent = { SaatvaIcon(AppIcon.Device, null) },
        trailingContent = {
            if (device.status != DeviceStatus.REVOKED) {
                // The revoke button is shown for every status except REVOKED. Tapping it only
                // reports not_available_right_now through onUnavailable.
                TextButton(onClick = { onUnavailable(Strings.not_available_right_now) }) {
                    Text(Strings.revoke)
                }
            }
        },
    )
}

/**
 * The selection state comes from LanguageController.current, so the row updates when the
 * controller changes. A click launches LanguageController.select in the row's coroutine scope, and
 * select reports failures through onUnavailable.
 */
@Composable internal fun LanguageRow(language: AppLanguage, onUnavailable: (String) -> Unit) {
    val scope = rememberCoroutineScope(); val onboarding = LocalOnboardingBinding.current
    val selected = LanguageController.current == language
    // The whole row is the selectable target with radio-button semantics. The RadioButton gets a
    // null onClick, so it does not handle the tap a second time.
    ListItem(modifier = Modifier.selectable(selected, role = Role.RadioButton, onClick = {
        scope.launch { LanguageController.select(onboarding, language, onUnavailable) }
    }), headlineContent = { Text(language.nativeName) },
        supportingContent = { Text(language.languageStatus() + if (language.isRtl) " · ${Strings.right_to_left}" else "") },
        leadingContent = { RadioButton(selected, onClick = null) })
}

/**
 * MotionController.reduceMotion is the source of the checked state. The toggle sends the new value
 * to setReduceMotion on a coroutine.
 */
@Composable internal fun ReduceMotionRow(onUnavailable: (String) -> Unit) {
    val scope = rememberCoroutineScope(); val onboarding = LocalOnboardingBinding.current
    val checked = MotionController.reduceMotion
    // As with the language row, the row owns the toggle and the Switch is display-only because its
    // onCheckedChange is null.
    ListItem(modifier = Modifier.toggleable(checked, role = Role.Switch, onValueChange = {
        scope.launch { MotionController.setReduceMotion(onboarding, it, onUnavailable) }
    }), headlineContent = { Text(Strings.reduce_motion) },
        supportingContent = { Text(Strings.reduce_motion_note) },
        leadingContent = { SaatvaIcon(AppIcon.Accessibility, null) },
        trailingContent = { Switch(checked, onCheckedChange = null) })
}

/**
 * Works like the language row, but driven by ThemeController.mode. Each ThemeMode needs a label in
 * the exhaustive when below.
 */
@Composable internal fun ThemeRow(mode: ThemeMode, onUnavailable: (String) -> Unit) {
    val scope = rememberCoroutineScope(); val onboarding = LocalOnboardingBinding.current
    val selected = ThemeController.mode == mode
    val label = when (mode) {
        ThemeMode.SYSTEM -> Strings.theme_system; ThemeMode.LIGHT -> Strings.theme_light
        ThemeMode.DARK -> Strings.theme_dark
    }
    ListItem(modifier = Modifier.selectable(selected, role = Role.RadioButton, onClick = {
        scope.launch { ThemeController.select(onboarding, mode, onUnavailable) }
    }), headlineContent = { Text(label) }, leadingContent = { RadioButton(selected, null) })
}

/**
 * prefs is remembered per onboarding binding, so a new binding resets it to null. The switch reads
 * as off until a load succeeds.
 */
@Composable internal fun DiscoverabilityPreference(onFailure: (String) -> Unit) {
    val platform = LocalOnboardingBinding.current; val sync = LocalDiscoveryPreferenceSync.current
    val scope = rememberCoroutineScope(); var prefs by remember(platform) {
        mutableStateOf<AccountSetupPreferences?>(null)
    }
    var saving by remember { mutableStateOf(false) }
    // Reconcile the stored preference with the sync service before reading it back.
    LaunchedEffect(platform, sync) {
        // The effect reruns whenever the binding or the sync service changes. A failed load, or no
        // binding, leaves prefs null.
        reconcileDiscoveryPreference(platform?.settings, sync)
        prefs = platform?.settings?.load()?.getOrNull()
    }
    // Only an explicit true counts as on. A null prefs or a false flag both show the switch off.
    val enabled = prefs?.settings?.contactDiscoveryEnabled == true
    ListItem(
        modifier = Modifier.toggleable(
            value = enabled,
            enabled = platform != null && sync != null && !saving,
            role = Role.Switch,
            onValueChange = { value ->
                scope.launch {
                    // The saving setter is passed in so the toggle is disabled while the change is
                    // in flight. The final lambda stores the preferences that come back, and
                    // failures go to onFailure.
                    reconcileDiscoveryPreference(platform, sync, value, onFailure, { saving = it }) { prefs = it }
                }
            },
        ),
        headlineContent = { Text(Strings.discoverability) },
        supportingContent = { Text(Strings.preferences_only_note) },
        trailingContent = { Switch(enabled, onCheckedChange = null, enabled = platform != null && sync != null && !saving) },
    )
}

/**
 * A generic on/off row for one boolean in AccountSetupPreferences. read pulls the flag out, and
 * change returns the preferences with the flag set to the given value.
 */
@Composable internal fun PersistedPreference(
    label: String,
    read: (AccountSetupPreferences) -> Boolean,
    change: (AccountSetupPreferences, Boolean) -> AccountSetupPreferences,
    onFailure: (String) -> Unit,
) {
    val platform = LocalOnboardingBinding.current
    val scope = rememberCoroutineScope()
    var prefs by remember(platform) { mutableStateOf<AccountSetupPreferences?>(null) }
    var saving by remember { mutableStateOf(false) }
    // Loads once per binding. If there is no binding or the load fails, prefs stays null, the row
    // stays disabled, and the note switches to not_available_right_now.
    LaunchedEffect(platform) { prefs = platform?.settings?.load()?.getOrNull() }
    // For example, read returning true on loaded prefs gives enabled = true. Before loading, null
    // == true is false.
    val enabled = prefs?.let(read) == true
    val save: (Boolean) -> Unit = { value ->
        scope.launch {
            // persistPreference gets the saving setter, the change function and the requested
            // value. It hands back the stored preferences through the final lambda.
            persistPreference(platform, onFailure, { saving = it }, change, value) { prefs = it }
        }
    }
    ListItem(
        modifier = Modifier.toggleable(
            value = enabled, enabled = prefs != null && !saving, role = Role.Switch,
            onValueChange = save,
        ),
        headlineContent = { Text(label) },
        supportingContent = {
            Text(if (prefs == null) Strings.not_available_right_now else Strings.preferences_only_note)
        },
        trailingContent = { Switch(enabled, onCheckedChange = null, enabled = prefs != null && !saving) },
    )
}

/**
 * Every LastSeenVisibility entry becomes a radio choice, in declaration order. The label, selector
 * and update functions are the objects named here.
 */
@Composable internal fun LastSeenPreferences(onFailure: (String) -> Unit) {
    AccountChoicePreferences(
        title = Strings.privacy_last_seen_online,
        choices = LastSeenVisibility.entries.toList(),
        label = LastSeenPreferencesLabel,
        read = LastSeenPreferencesSelector,
        change = LastSeenPreferencesUpdate,
        onFailure = onFailure,
    )
}

/**
 * A generic single-choice version of PersistedPreference. It shows one radio row per choice and
 * shares the same load, saving and failure handling.
 */
@Composable internal fun <T> AccountChoicePreferences(
    title: String,
    choices: List<T>,
    label: (T) -> String,
    read: (AccountSetupPreferences) -> T,
    change: (AccountSetupPreferences, T) -> AccountSetupPreferences,
    onFailure: (String) -> Unit,
) {
    val platform = LocalOnboardingBinding.current
    val scope = rememberCoroutineScope()
    var prefs by remember(platform) { mutableStateOf<AccountSetupPreferences?>(null) }
    var saving by remember { mutableStateOf(false) }
    LaunchedEffect(platform) { prefs = platform?.settings?.load()?.getOrNull() }
    Column {
        SectionHeader(title)
        choices.forEach { choice ->
            val selected = prefs?.let(read) == choice
            ListItem(
                modifier = Modifier.selectable(
                    selected = selected,
                    enabled = prefs != null && !saving,
                    role = Role.RadioButton,
                    onClick = {
                        scope.launch {
                            // A tap writes the tapped choice through change. The local state only
                            // updates from the preferences returned by the save.
                            persistPreference(platform, onFailure, { saving = it }, change, choice) {
                                prefs = it
                            }
                        }
                    },
                ),
                headlineContent = { Text(label(choice)) },
                leadingContent = {
                    RadioButton(selected, onClick = null, enabled = prefs != null && !saving)
                },
            )
        }
        // The footer shows the unavailable message until preferences load, and the
        // preferences-only note afterwards.
        if (prefs == null) Text(Strings.not_available_right_now)
        else Text(Strings.preferences_only_note, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * verified starts false for each binding. It stays false when there is no binding or the state
 * call fails.
 */
@Composable internal fun AccountStatusRow() {
    val platform = LocalOnboardingBinding.current
    var verified by remember(platform) { mutableStateOf(false) }
    // Verified once onboarding has moved past the OTP step.
    LaunchedEffect(platform) {
        // For example, a stage of OTP_VERIFICATION gives false, and any other stage gives true.
        verified = platform?.state?.invoke()?.getOrNull()
            ?.let { it.stage != OnboardingStage.OTP_VERIFICATION } == true
    }
    ListItem(headlineContent = { Text(Strings.account_status) }, supportingContent = {
        Text(if (verified) Strings.verified else Strings.not_available_right_now)
    })
}

/**
 * shown is the text displayed in the row and in the failure message. uri is what actually gets
 * opened.
 */
@Composable internal fun LinkRow(
    icon: AppIcon, title: String, shown: String, uri: String, onFailure: (String) -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    ListItem(
        modifier = Modifier.clickable {
            // openUri can throw when nothing can handle the link. In that case the {target}
            // placeholder in link_open_failed is replaced with shown and the result is sent to
            // onFailure.
            runCatching { uriHandler.openUri(uri) }.onFailure {
                onFailure(Strings.link_open_failed.replace("{target}", shown))
            }
        },
        leadingContent = { SaatvaIcon(icon, null) },
        headlineContent = { Text(title) },
        supportingContent = { SelectionContainer { Text(shown) } },
    )
}
