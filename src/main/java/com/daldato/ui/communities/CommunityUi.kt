package com.daldato.ui.communities

import com.daldato.ui.components.MemberRole

/** Display-ready community view-models (String ids / display text only). */
data class CommunityUi(
    val id: String,
    val name: String,
    val description: String?,
    val myRole: MemberRole?,
    val announcementGroupName: String?,
    val subgroups: List<SubgroupUi>,
)
