package com.daldato.ui.contacts

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.Contact
import com.daldato.ui.localization.Strings

/**
 * The default has no Android address book behind it, so a composition without a provider still
 * renders and can report the unavailable status.
 */
val LocalPhoneContactsAccess = staticCompositionLocalOf<PhoneContactsAccess> { UnavailablePhoneContactsAccess }

/** Localized wording for each phone-sync status. */
internal fun syncStatusText(status: PhoneContactsSyncStatus): String = when (status) {
    PhoneContactsSyncStatus.NOT_SYNCED -> Strings.contacts_sync_not_synced
    PhoneContactsSyncStatus.PERMISSION_REQUIRED -> Strings.contacts_sync_permission_required
    PhoneContactsSyncStatus.SYNCING -> Strings.contacts_sync_syncing
    PhoneContactsSyncStatus.SYNCED -> Strings.contacts_sync_synced
    PhoneContactsSyncStatus.PERMISSION_DENIED -> Strings.contacts_sync_permission_denied
    PhoneContactsSyncStatus.UNAVAILABLE -> Strings.contacts_sync_unavailable
}

/** The sync action is disabled while a pass is running and when the address book is unavailable. */
internal fun syncActionEnabled(status: PhoneContactsSyncStatus): Boolean =
    status != PhoneContactsSyncStatus.SYNCING && status != PhoneContactsSyncStatus.UNAVAILABLE

/**
 * A null default means no provider was installed, and callers must handle the lookup being absent.
 */
val LocalContactLookup = staticCompositionLocalOf<ContactLookup?> { null }

val LocalContactInviter = staticCompositionLocalOf<ContactInviter?> { null }

val LocalContactReporter = staticCompositionLocalOf<ContactReporter?> { null }

/** Fixed section order for the contacts list. */
internal val CONTACT_SECTION_ORDER = listOf(
    ContactSection.ON_DALDATO,
    ContactSection.PHONE,
    ContactSection.BLOCKED,
)

/** User-facing wording for the add/verify outcome; `done` is the wording used on success. */
internal fun contactRequestMessage(result: ContactRequestResult, done: String): String = when (result) {
    // Only success takes the caller's wording, so one function serves both adding and verifying.
    ContactRequestResult.Done -> done
    ContactRequestResult.NotFound -> Strings.add_contact_not_found
    is ContactRequestResult.Unavailable -> result.reason
}

/**
 * An app user is any contact with a linked user id, whatever its other fields.
 */
internal val Contact.isOnDaldaTo: Boolean get() = contactUserId != null

internal fun Contact.sectionOf(): ContactSection = when {
    // Blocked is checked first, so a blocked app user lands in the blocked section rather than the
    // app section.
    blocked -> ContactSection.BLOCKED
    isOnDaldaTo -> ContactSection.ON_DALDATO
    else -> ContactSection.PHONE
}

/**
 * Groups contacts into the three sections (in [CONTACT_SECTION_ORDER]). Within a section, favorites sort first,
 * then everything else alphabetically by display name.
 */
internal fun contactSections(contacts: List<Contact>): Map<ContactSection, List<Contact>> =
    contacts.groupBy(Contact::sectionOf).let { grouped ->
        CONTACT_SECTION_ORDER.associateWith { section ->
            grouped[section].orEmpty().sortedWith(
                compareByDescending<Contact> { it.favorite }.thenBy { it.displayName.lowercase() },
            )
        }
    }

/** Primary actions for a contact: none when blocked, message/audio/video for app users, otherwise invite. */
internal fun Contact.primaryActions(): List<ContactPrimaryAction> = when {
    blocked -> emptyList()
    // App users get message, audio and video in that order.
    isOnDaldaTo -> listOf(ContactPrimaryAction.MESSAGE, ContactPrimaryAction.AUDIO, ContactPrimaryAction.VIDEO)
    else -> listOf(ContactPrimaryAction.INVITE)
}
