/*
 * Holds the display state for a group or chat info screen. The name and member count are derived
 * from the title and member list, and two labels are read localized through GroupWords with
 * English fallbacks.
 */
package com.daldato.ui.groups

import com.daldato.ui.chats.MemberUi

class GroupInfoState(
    val title: String,
    val isGroup: Boolean,
    val members: List<MemberUi>,
    val disappearingSeconds: Int?,
    val muted: Boolean
) {
    val name: String get() = title
    val memberCount: Int get() = members.size
    val privacySummary: String
        get() = GroupWords.text("privacy_summary", "Messages and calls are end-to-end encrypted.")
    val notificationSound: String get() = GroupWords.text("notification_sound", "Default sound")
}
