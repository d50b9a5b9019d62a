/*
 * Runs a caller's action over an encrypted transport wrapped around an open WebSocket session,
 * then stores the action's value, wrapped in a success Result, in a reference shared with the
 * caller.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.messaging.WebSocketEncryptedTransport
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlin.jvm.internal.Ref

internal class WebSocketSessionAction(
    private val completed: Ref.ObjectRef<Any?>,
    private val action: suspend (WebSocketEncryptedTransport) -> Any?,
    private val session: DeviceSession
) : suspend (DefaultClientWebSocketSession) -> Unit {

    override suspend operator fun invoke(webSocket: DefaultClientWebSocketSession) {
        // A fresh transport is built for each invocation, bound to this session's device id.
        val transport = WebSocketEncryptedTransport(session.deviceId, webSocket)
        // Failures of the action propagate; only a successful value is recorded.
        completed.element = Result.success(action(transport))
    }
}
