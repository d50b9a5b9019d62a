/*
 * Stand-in for the relay route of the DaldaTo backend server: the WebSocket at /v1/relay carries
 * RelayWire requests from WebSocketEncryptedTransport to the project's own EncryptedRelay, hosted
 * by DevelopmentBackend. A reply is [1] and the payload, [2] when no prekey is left, and [0] for a
 * refused request.
 */
package com.daldato.stubs

import com.daldato.shared.messaging.PreKeyUnavailableException
import com.daldato.shared.messaging.RelayWire
import com.daldato.shared.services.BackendRoutes
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import java.util.concurrent.CancellationException

fun Route.relayRoutes(backend: DevelopmentBackend) {
    webSocket(BackendRoutes.RELAY) {
        val connection = try {
            backend.relay.connect(call.token())
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Authentication failed"))
            return@webSocket
        }
        for (frame in incoming) {
            if (frame !is Frame.Binary) continue
            val reply = try {
                byteArrayOf(1) + RelayWire.dispatch(connection, frame.readBytes())
            } catch (error: CancellationException) {
                throw error
            } catch (_: PreKeyUnavailableException) {
                byteArrayOf(2)
            } catch (_: Exception) {
                byteArrayOf(0)
            }
            send(Frame.Binary(true, reply))
        }
    }
}
