/*
 * Runs governed model requests for authenticated accounts and reports each account's remaining
 * free allowance. An invocation passes through identity, request validation and provider-control
 * checks before a store transaction reserves its request id. The provider is then called under a
 * timeout, and its answer is checked against the request. The shared store keeps per-account
 * usage: a free-message counter plus request entries holding a content fingerprint, an attempt
 * count, a completion flag and a running lease. A retry reuses an entry only when the content
 * matches, the earlier run finished without completing and its lease has passed.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelLimits
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelReply
import com.daldato.shared.domain.UserId

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

/**
 * Authenticates every model operation, keeps per-account request identities
 * bounded, validates message-scoped grounding, calls only an opted-out provider,
 * validates output, and records account usage.
 */
class GovernedModelAuthority(
    private val store: IdentityAuthorityStore,
    private val identity: IdentityAuthority,
    private val provider: GovernedModelProvider?,
    private val entitlements: ModelEntitlementAuthority? = null,
    internal val limits: ModelLimits = ModelLimits(),
    internal val now: () -> Long = { System.currentTimeMillis() },
    private val acceptedRetentionSeconds: Long = 0,
) {
    // Any authentication failure becomes AUTHENTICATION_FAILED, whatever the underlying error.
    private fun account(token: String): UserId =
        identity.authenticate(token).getOrElse { throw ModelException(ModelFailure.AUTHENTICATION_FAILED) }.userId

    // Wrapped by modelResult, so unexpected errors surface as UNAVAILABLE rather than escaping.
    fun quota(token: String): Result<ModelQuota> = modelResult { quotaFor(account(token)) }

    // Falls back to FREE with no expiry when there is no entitlement source, no entitlement, FREE,
    // or an expiry at or before now. A missing expiry maps to Long.MIN_VALUE, so a paid
    // entitlement counts only with a future expiry.
    private fun access(account: UserId): Pair<ModelEntitlement, Long?> {
        val current = entitlements?.current(account, now())
        return if (current == null || current.first == ModelEntitlement.FREE ||
            (current.second ?: Long.MIN_VALUE) <= now()
        ) ModelEntitlement.FREE to null else current
    }

    private fun quotaFor(account: UserId): ModelQuota {
        val access = access(account)
        // Accounts with no usage record count as zero used.
        val used = store.read { it.modelUsage[account.value]?.freeUsed ?: 0 }
        val allowance = limits.freeVayaMessages
        // With no allowance configured the remainder is Int.MAX_VALUE. Otherwise it is floored at
        // zero: an allowance of 20 with 25 used reports 0.
        return ModelQuota(
            if (allowance == null) Int.MAX_VALUE else (allowance - used).coerceAtLeast(0),
            access.first,
            access.second,
        )
    }

    suspend fun invoke(token: String, request: ModelInvocation): Result<ModelReply> = try {
        val account = account(token)
        validate(request)
        val configuredProvider = provider ?: throw ModelException(ModelFailure.UNAVAILABLE)
        val controls = configuredProvider.controls
        // Retention must fall within 0..acceptedRetentionSeconds. With the default of 0, only a
        // provider retaining nothing passes.
        if (controls.advertisingUse || controls.contentSale || controls.trainingUse ||
            controls.retentionSeconds < 0 ||
            controls.retentionSeconds > acceptedRetentionSeconds
        ) {
            throw ModelException(ModelFailure.UNSAFE_PROVIDER)
        }
        // A retry with the same request id must carry identical content.
        val fingerprintBytes = serviceJson.encodeToString(ModelInvocation.serializer(), request).encodeToByteArray()
        val fingerprint = try {
            ContentProtection.hash(fingerprintBytes)
        } finally {
            // The serialized plaintext is wiped once hashed, even if hashing throws.
            fingerprintBytes.fill(0)
        }
        try {
            val entitlement = access(account).first
            store.transaction { state ->
            val usage = state.modelUsage.getOrPut(account.value) { ModelAccountUsage() }
            when (val existing = usage.requests[request.id]) {
                null -> {
                    // Frees just enough non-running entries to fit one more. With a limit of 100
                    // and 100 stored, one idle entry is removed. Entries still within their lease
                    // are never evicted.
                    if (usage.requests.size >= limits.maxAccountRequests) {
                        usage.requests.entries
                            .filter { it.value.runningUntil <= now() }
                            .take(usage.requests.size - limits.maxAccountRequests + 1)
                            .map { it.key }
                            .forEach { usage.requests.remove(it) }
                    }
                    if (usage.requests.size >= limits.maxAccountRequests) {
                        throw ModelException(ModelFailure.CAPACITY)
                    }
                    // Only VAYA on FREE counts. It counts at reservation, before the provider
                    // runs, and retries of the same id never count again.
                    limits.freeVayaMessages?.let { allowance ->
                        if (request.feature == ModelFeature.VAYA &&
                            entitlement == ModelEntitlement.FREE
                        ) {
                            if (usage.freeUsed >= allowance) {
                                throw ModelException(ModelFailure.ALLOWANCE_EXHAUSTED)
                            }
                            usage.freeUsed++
                        }
                    }
                    // Stores a copy because the local fingerprint is zeroed after the transaction.
                    // The lease runs one second past the timeout, so a concurrent retry sees
                    // IN_PROGRESS.
                    usage.requests[request.id] = ModelRequestUsage(
                        fingerprint.copyOf(),
                        attempts = 1,
                        runningUntil = now() + limits.timeoutMillis + 1_000,
                    )
                }
                else -> {
                    // Compared in constant time. A reused id with different content is treated as
                    // an invalid request.
                    if (!MessageDigest.isEqual(existing.fingerprint, fingerprint)) {
                        throw ModelException(ModelFailure.INVALID_REQUEST)
                    }
                    if (existing.completed) throw ModelException(ModelFailure.ALREADY_PROCESSED)
                    if (existing.runningUntil > now()) throw ModelException(ModelFailure.IN_PROGRESS)
                    // Attempts start at 1. With a maximum of 3, the third retry is refused.
                    if (existing.attempts >= limits.maxRequestAttempts) {
                        throw ModelException(ModelFailure.RETRY_EXHAUSTED)
                    }
                    existing.attempts++
                    existing.runningUntil = now() + limits.timeoutMillis + 1_000
                }
            }
            }
        } finally {
            // Wiped after the transaction whether reservation succeeded or threw.
            fingerprint.fill(0)
        }
        try {
            val output = withTimeout(limits.timeoutMillis) {
                configuredProvider.process(request)
            }
            // Checked before completion is recorded, so a rejected answer leaves the id retryable.
            validateOutput(request, output)
            store.transaction { state ->
                checkNotNull(state.modelUsage[account.value]?.requests?.get(request.id)).completed = true
            }
            Result.success(ModelReply(output, quotaFor(account)))
        } finally {
            // The lease is cleared after every provider outcome. An unfinished id becomes
            // retryable immediately, and a completed one becomes evictable.
            store.transaction { state ->
                checkNotNull(state.modelUsage[account.value]?.requests?.get(request.id)).runningUntil = 0
            }
        }
    } catch (timeout: TimeoutCancellationException) {
        // TimeoutCancellationException is a CancellationException, so it is caught first.
        // ensureActive rethrows if the caller itself was cancelled, so only the local timeout
        // becomes TIMEOUT.
        currentCoroutineContext().ensureActive()
        Result.failure(ModelException(ModelFailure.TIMEOUT))
    } catch (cancelled: CancellationException) {
        // Other cancellation propagates so structured concurrency still works.
        throw cancelled
    } catch (failure: ModelException) {
        Result.failure(failure)
    } catch (error: Exception) {
        // Any other failure, including provider errors, is reported as PROVIDER_FAILURE.
        Result.failure(ModelException(ModelFailure.PROVIDER_FAILURE))
    }

    private fun validate(request: ModelInvocation) {
        // Only canonical lowercase UUID text passes, because fromString accepts forms whose
        // toString differs, such as uppercase.
        reject(runCatching { UUID.fromString(request.id).toString() == request.id }.getOrDefault(false))
        // The character budget spans selections, history, memories and the prompt together.
        reject(
            request.userInitiated &&
                request.selections.size <= limits.maxContextMessages &&
                request.vayaHistory.size <= limits.maxContextMessages &&
                request.selections.sumOf { it.text.length } +
                request.vayaHistory.sumOf { it.text.length } +
                request.explicitMemories.sumOf { it.length } +
                (request.prompt?.length ?: 0) <= limits.maxContextCharacters &&
                request.explicitMemories.size <= 32 &&
                request.selections.all {
                    // A message id, when present, must be 1 to 128 characters.
                    it.text.isNotBlank() &&
                        (it.message == null || it.message.value.length in 1..128)
                },
        )
        if (request.feature != ModelFeature.VAYA) {
            // Only VAYA may carry a mode or be temporary.
            reject(request.mode == null && !request.temporary)
        }
        when (request.feature) {
            // VAYA works from a prompt and persona, never from selections. Temporary sessions may
            // not carry memories.
            ModelFeature.VAYA -> reject(
                request.selections.isEmpty() &&
                    request.prompt?.isNotBlank() == true &&
                    request.prompt.length <= 4_000 &&
                    request.mode in setOf("TALK", "LISTEN", "THINK", "ADVICE", "CHEER", "ASK") &&
                    request.persona != null &&
                    (!request.temporary || request.explicitMemories.isEmpty()) &&
                    request.targetLanguage == null,
            )
            // Exactly one selection is allowed. TRANSLATE requires a target language, and EXPLAIN
            // forbids one.
            ModelFeature.EXPLAIN, ModelFeature.TRANSLATE -> reject(
                request.selections.size == 1 &&
                    request.prompt == null &&
                    request.persona == null &&
                    request.vayaHistory.isEmpty() &&
                    request.explicitMemories.isEmpty() &&
                    (request.feature != ModelFeature.TRANSLATE || request.targetLanguage != null) &&
                    (request.feature != ModelFeature.EXPLAIN || request.targetLanguage == null),
            )
            // Every selection needs a distinct message id, so the answer's sources can be checked.
            ModelFeature.CATCH_ME_UP -> reject(
                request.selections.isNotEmpty() &&
                    request.selections.all { it.message != null } &&
                    request.selections.map { it.message }.distinct().size == request.selections.size &&
                    request.prompt == null &&
                    request.persona == null &&
                    request.vayaHistory.isEmpty() &&
                    request.explicitMemories.isEmpty() &&
                    request.targetLanguage == null,
            )
            else -> Unit
        }
    }

    private fun validateOutput(request: ModelInvocation, answer: ModelAnswer) {
        // Answers may cite only messages that were selected. VAYA, having no selections, may cite
        // none.
        val allowedSources = request.selections.mapNotNull { it.message }.toSet()
        if (answer.text.isBlank() ||
            answer.text.length > limits.maxOutputCharacters ||
            answer.sourceMessages.size > limits.maxContextMessages ||
            !allowedSources.containsAll(answer.sourceMessages)
        ) {
            throw ModelException(ModelFailure.PROVIDER_FAILURE)
        }
        // A catch-up answer must include a summary and cite at least one source.
        if (request.feature == ModelFeature.CATCH_ME_UP &&
            (answer.summary == null || answer.sourceMessages.isEmpty())
        ) {
            throw ModelException(ModelFailure.PROVIDER_FAILURE)
        }
        answer.summary?.let { summary ->
            val items = summary.developments + summary.decisions + summary.questions + summary.important
            // Across all four summary lists, at most 64 items, and their combined length shares
            // the output character limit.
            if (items.size > 64 || items.sumOf { it.length } > limits.maxOutputCharacters) {
                throw ModelException(ModelFailure.PROVIDER_FAILURE)
            }
        }
    }

    // ModelException passes through unchanged, and anything else becomes UNAVAILABLE.
    private fun <T> modelResult(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (failure: ModelException) {
        Result.failure(failure)
    } catch (_: Exception) {
        Result.failure(ModelException(ModelFailure.UNAVAILABLE))
    }

    // Every request-shape failure maps to the same INVALID_REQUEST.
    private fun reject(valid: Boolean) {
        if (!valid) throw ModelException(ModelFailure.INVALID_REQUEST)
    }
}
