/*
 * Suspending contract for a model workspace: reading its state, editing the persona and memories,
 * clearing the conversation, checking quota and sending text; each call reports its outcome as a
 * Result.
 */
package com.daldato.shared.domain

interface ModelWorkspace {
    suspend fun snapshot(): Result<ModelWorkspaceSnapshot>
    suspend fun savePersona(persona: ModelPersona): Result<Unit>
    suspend fun remember(text: String): Result<Unit>
    suspend fun editMemory(id: String, text: String): Result<Unit>
    suspend fun forgetMemory(id: String): Result<Unit>
    suspend fun forgetText(text: String): Result<Unit>
    suspend fun forgetAllMemory(): Result<Unit>
    suspend fun deleteConversation(): Result<Unit>
    suspend fun quota(): Result<ModelQuota>
    suspend fun send(text: String, mode: String, temporary: Boolean, persona: ModelPersona): Result<ModelReply>
    /**
     * Callers may omit target, which then defaults to null.
     */
    suspend fun selected(feature: ModelFeature, text: String, target: LanguageCode? = null): Result<ModelReply>
}
