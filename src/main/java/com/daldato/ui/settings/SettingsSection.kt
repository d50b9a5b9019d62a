/*
 * Lists the Settings screen's seventeen sections as constants; ordinals follow declaration order,
 * ACCOUNT first.
 */
package com.daldato.ui.settings

/** A section of the Settings screen. */
enum class SettingsSection {
    ACCOUNT,
    PRIVACY,
    SECURITY,
    DEVICES,
    BACKUP,
    NOTIFICATIONS,
    CHATS,
    CALLS,
    DATA_STORAGE,
    APPEARANCE,
    LANGUAGE,
    ACCESSIBILITY,
    SMART_FEATURES,
    VAYA,
    PAYMENTS,
    HELP,
    ABOUT,
}
