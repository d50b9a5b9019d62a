/*
 * Implements PrivateGroupClient on top of a CommunicationRuntime. Each operation reads
 * runtime.privateGroups at the moment of the call and passes its arguments through unchanged, so
 * this class keeps no state of its own and the outcome depends on whether that service exists at
 * that instant. A missing service is reported as a failed Result rather than a thrown exception.
 * Change notifications come straight from the runtime's revision flow.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId

import kotlinx.coroutines.flow.Flow

/** Forwards private-group calls to the runtime's service, failing with UNAVAILABLE while that service is absent. */
class CommunicationRuntimeGroupsClient(private val runtime: CommunicationRuntime) : PrivateGroupClient {
    /**
     * The getter reads runtime.revision on every access instead of caching it, so collectors
     * always get whatever flow the runtime currently exposes.
     */
    override val changes: Flow<Long> get() = runtime.revision
    /**
     * Generic so that one helper can supply the failure for every return type below. Each call
     * builds a new failure wrapping ApplicationFailure.UNAVAILABLE.
     */
    private fun <T> unavailable(): Result<T> = Result.failure(ApplicationServiceException(ApplicationFailure.UNAVAILABLE))

    /**
     * When privateGroups is null, the safe call yields null and the elvis substitutes the failure.
     * Because the property is re-read on each call, a service that appears later is used without
     * rebuilding this client.
     */
    override suspend fun people(): Result<List<GroupPerson>> =
        runtime.privateGroups?.people() ?: unavailable()

    override suspend fun create(name: String, members: Set<UserId>, photo: GroupPickedFile?): Result<GroupCreationOutcome> =
        runtime.privateGroups?.create(name, members, photo) ?: unavailable()

    override suspend fun profile(id: ConversationId): Result<PrivateGroupProfile> =
        runtime.privateGroups?.profile(id) ?: unavailable()

    override suspend fun add(id: ConversationId, members: Set<UserId>): Result<Unit> =
        runtime.privateGroups?.add(id, members) ?: unavailable()

    override suspend fun remove(id: ConversationId, user: UserId): Result<Unit> =
        runtime.privateGroups?.remove(id, user) ?: unavailable()

    override suspend fun admin(id: ConversationId, user: UserId, enabled: Boolean): Result<Unit> =
        runtime.privateGroups?.admin(id, user, enabled) ?: unavailable()

    override suspend fun rename(id: ConversationId, name: String): Result<Unit> =
        runtime.privateGroups?.rename(id, name) ?: unavailable()

    override suspend fun photo(id: ConversationId, file: GroupPickedFile): Result<Unit> =
        runtime.privateGroups?.photo(id, file) ?: unavailable()

    /**
     * A successful Result holding null differs from the UNAVAILABLE failure, which this class adds
     * only when the service is missing.
     */
    override suspend fun photoBytes(id: ConversationId): Result<ByteArray?> =
        runtime.privateGroups?.photoBytes(id) ?: unavailable()

    override suspend fun leave(id: ConversationId): Result<Unit> =
        runtime.privateGroups?.leave(id) ?: unavailable()

    override suspend fun react(id: ConversationId, message: MessageId, emoji: String): Result<Unit> =
        runtime.privateGroups?.react(id, message, emoji) ?: unavailable()

    override suspend fun attach(id: ConversationId, file: GroupPickedFile): Result<Unit> =
        runtime.privateGroups?.attach(id, file) ?: unavailable()

    /**
     * As with photoBytes, a null inside a success comes from the service, not from this class.
     */
    override suspend fun attachment(message: MessageId): Result<GroupPickedFile?> =
        runtime.privateGroups?.attachment(message) ?: unavailable()

    override suspend fun files(id: ConversationId): Result<Map<MessageId, String>> =
        runtime.privateGroups?.files(id) ?: unavailable()

    override suspend fun catchUp(id: ConversationId): Result<ModelAnswer> =
        runtime.privateGroups?.catchUp(id) ?: unavailable()

    /**
     * Like every method here, this returns the delegate's Result as-is and only substitutes
     * UNAVAILABLE when privateGroups is null.
     */
    override suspend fun markRead(id: ConversationId): Result<Unit> =
        runtime.privateGroups?.markRead(id) ?: unavailable()
}
