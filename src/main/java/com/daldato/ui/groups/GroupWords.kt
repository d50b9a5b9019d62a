/*
 * Supplies the user-facing texts of the group screens. Each property looks up the current
 * language's string table on every read, under the key prefixed with private_group_, and falls
 * back to built-in English when no entry is found.
 */
package com.daldato.ui.groups

import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.StringTables

object GroupWords {
    /**
     * For example, text("failed", …) looks up "private_group_failed". A null lookup returns the
     * English argument, so the result is never null.
     */
    fun text(key: String, english: String): String =
        StringTables.lookup(LanguageController.current, "private_group_$key") ?: english

    /**
     * These are getters rather than stored values, so a change of LanguageController.current shows
     * up on the next read.
     */
    val failed get() = text("failed", "This change could not be completed. Check your connection and try again.")
    val details get() = text("details", "Group details")
    val name get() = text("name", "Group name")
    val create get() = text("create", "Create group")
    val optionalPhoto get() = text("optional_photo", "Add group photo (optional)")
    val editName get() = text("edit_name", "Edit group name")
    val editPhoto get() = text("edit_photo", "Edit group photo")
    val remove get() = text("remove", "Remove from group")
    val promote get() = text("promote", "Make admin")
    val demote get() = text("demote", "Dismiss admin")
    val admin get() = text("admin", "Admin")
    val unavailable get() = text("unavailable", "Private groups are unavailable. Connect and try again.")
    val noPeople get() = text("no_people", "No available contacts. Add a contact to start a private group.")
    val photoFailed get() = text("photo_failed", "Group created. The photo could not be saved; you can add it in Group Info.")
    val chooseAdmin get() = text("choose_admin", "Make another member an admin before leaving this group.")
    val openFile get() = text("open_file", "Save attachment")
    val invalidPhoto get() = text("invalid_photo", "Choose a JPEG or PNG photo up to 300 KB.")
    val addPerson get() = text("add_person", "Add people")
    val choosePhoto get() = text("choose_photo", "Choose group photo")

    /** The text shown for a failed group request; the message itself is not shown. */
    fun errorFor(@Suppress("UNUSED_PARAMETER") message: String?): String = failed
}
