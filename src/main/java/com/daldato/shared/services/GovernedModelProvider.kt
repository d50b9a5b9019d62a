/*
 * Contract for a model backend that exposes its controls and answers invocations asynchronously.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelInvocation

interface GovernedModelProvider {
    val controls: ModelProviderControls
    suspend fun process(request: ModelInvocation): ModelAnswer
}
