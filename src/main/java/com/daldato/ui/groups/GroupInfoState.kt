package com.daldato.ui.groups

import com.daldato.ui.chats.MemberUi

/**
 * Plain class, not data, so no value equality or copy is generated.
 */
class GroupInfoState(
    val title: String,
    val isGroup: Boolean,
    val members: List<MemberUi>,
    val disappearingSeconds: Int?,
    val muted: Boolean
)
