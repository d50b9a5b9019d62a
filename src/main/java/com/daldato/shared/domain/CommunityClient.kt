/*
 * Suspending contract for listing, creating, joining and managing communities, where every
 * operation returns a Result. Operations that change a community return the updated
 * CommunityRecord, while leave returns only Unit.
 */
package com.daldato.shared.domain

import kotlinx.coroutines.flow.Flow

public interface CommunityClient {
    /**
     * Stream of Long values that signals community changes; implementations decide what each
     * number means.
     */
    public val changes: Flow<Long>

    public suspend fun list(): Result<List<CommunityRecord>>

    public suspend fun create(
        name: String,
        description: String?,
    ): Result<CommunityRecord>

    public suspend fun invite(
        id: String,
        user: UserId,
    ): Result<CommunityRecord>

    public suspend fun accept(id: String): Result<CommunityRecord>

    public suspend fun leave(id: String): Result<Unit>

    public suspend fun addSubgroup(
        id: String,
        subgroup: AddCommunitySubgroup,
    ): Result<CommunityRecord>

    public suspend fun requestJoin(
        id: String,
        group: String,
    ): Result<CommunityRecord>

    public suspend fun approve(
        id: String,
        request: CommunityJoinRequest,
    ): Result<CommunityRecord>
}
