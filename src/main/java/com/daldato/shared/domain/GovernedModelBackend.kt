/*
 * Contract for reading model quota and invoking a model, both wrapped in Result.
 */
package com.daldato.shared.domain

interface GovernedModelBackend {
    suspend fun modelQuota(): Result<ModelQuota>
    suspend fun invokeModel(request: ModelInvocation): Result<ModelReply>
}
