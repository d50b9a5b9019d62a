/*
 * Wraps goBack as a no-argument callback, binding the scope, client, conversation id and onBack
 * handler once so the screen can pass it as a plain lambda.
 */
package com.daldato.ui.groups

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient

import kotlinx.coroutines.CoroutineScope

internal class GoBackAction(
    private val scope: CoroutineScope,
    private val client: PrivateGroupClient,
    private val id: ConversationId,
    private val onBack: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        goBack(
            scope = scope,
            client = client,
            id = id,
            onBack = onBack,
        )
    }
}
