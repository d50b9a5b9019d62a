package com.daldato.shared.services

import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.ConversationId

internal suspend fun approveCommunityRequest(
    runtime: CommunicationRuntime,
    request: CommunityJoinRequest,
    communities: CommunitiesClient,
    id: String,
): CommunityRecord {
    // Add the applicant to the private group first, then resolve the request on the backend.
    val groups = runtime.privateGroups ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
    // If adding fails, getOrThrow throws before the backend call, so the request is left
    // unresolved there.
    groups.add(ConversationId(request.group), setOf(request.user)).getOrThrow()
    return communities.done(runtime.backend.resolveCommunityRequest(id, request)).getOrThrow()
}
