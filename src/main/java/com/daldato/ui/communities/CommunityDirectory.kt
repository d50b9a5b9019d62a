package com.daldato.ui.communities

/** The viewer's communities. */
interface CommunityDirectory { suspend fun myCommunities(): Result<List<CommunityUi>> }
