/*
 * Adapts the backend held by a CommunicationRuntime to the CommunityClient interface, returning
 * each backend call's Result as is. Every mutation except approve passes its Result through done,
 * which increments the runtime's change counter on success, while list only reads. Observers
 * subscribe through changes, which exposes the runtime's revision flow.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.Flow

class CommunitiesClient(
    private val runtime: CommunicationRuntime,
) : CommunityClient {
    /**
     * Exposes runtime.revision directly, not the runtime.changed counter that done increments.
     */
    override val changes: Flow<Long>
        get() = runtime.revision

    // Bumps the change counter only when the mutation succeeded.
    internal fun <T> done(value: Result<T>): Result<T> {
        if (value.isSuccess) {
            // For example, a successful create moves the counter from 4 to 5, while a failed one
            // leaves it at 4 and its error is returned unchanged.
            runtime.changed.value = runtime.changed.value + 1L
        }
        return value
    }

    /**
     * This call only reads, so it skips done and never moves the counter.
     */
    override suspend fun list(): Result<List<CommunityRecord>> = runtime.backend.communities()

    override suspend fun create(name: String, description: String?): Result<CommunityRecord> =
        done(runtime.backend.createCommunity(CreateCommunity(name, description)))

    override suspend fun invite(id: String, user: UserId): Result<CommunityRecord> =
        done(runtime.backend.inviteToCommunity(id, user))

    override suspend fun accept(id: String): Result<CommunityRecord> =
        done(runtime.backend.acceptCommunity(id))

    override suspend fun leave(id: String): Result<Unit> =
        done(runtime.backend.leaveCommunity(id))

    override suspend fun addSubgroup(id: String, subgroup: AddCommunitySubgroup): Result<CommunityRecord> =
        done(runtime.backend.addCommunitySubgroup(id, subgroup))

    override suspend fun requestJoin(id: String, group: String): Result<CommunityRecord> =
        done(runtime.backend.requestCommunitySubgroup(id, group))

    /**
     * Approving adds the applicant to the subgroup's private group, then resolves the request; the
     * counter is bumped when the backend resolves it.
     */
    override suspend fun approve(id: String, request: CommunityJoinRequest): Result<CommunityRecord> =
        result { approveCommunityRequest(runtime, request, this, id) }
}
