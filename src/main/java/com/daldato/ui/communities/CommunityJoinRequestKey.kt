package com.daldato.ui.communities

import com.daldato.shared.domain.CommunityJoinRequest

// Stable list key for a join request: its group followed by the requesting user's id.
internal object CommunityJoinRequestKey : (CommunityJoinRequest) -> Any {
    override fun invoke(request: CommunityJoinRequest): Any {
        // Concatenation assumes group plus user id is unique per request; two requests whose
        // strings join to the same text would share a key.
        return request.group + request.user.value
    }
}
