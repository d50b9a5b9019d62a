package com.daldato.shared.messaging

import com.daldato.shared.domain.DeviceId
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.Frame
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.util.concurrent.CancellationException
import kotlin.text.Charsets
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WebSocketEncryptedTransport(
    override val device: DeviceId,
    private val session: DefaultClientWebSocketSession,
) : EncryptedTransport {
    /**
     * Guards both the request/reply pairing on the session and the broken flag.
     */
    private val mutex = Mutex()
    private var broken = false

    override suspend fun publish(publication: ByteArray) {
        exchange(1, publication)
    }

    override suspend fun preKeyCount(): Int =
        exchange(7).let { bytes ->
            require(bytes.size == 4)
            // Reads the four bytes as a big-endian signed Int, so 00 00 00 05 gives 5.
            DataInputStream(ByteArrayInputStream(bytes)).readInt().also {
                // Rejects a count outside 0 to 100 as a malformed reply.
                require(it in 0..100)
            }
        }

    override suspend fun claimPreKey(recipient: DeviceId): ByteArray =
        exchange(2, recipient.value.toByteArray(Charsets.UTF_8))

    override suspend fun submit(wire: ByteArray): RelayStatus = statusValue(exchange(3, wire))

    override suspend fun receive(): List<ByteArray> = RelayWire.messages(exchange(4))

    override suspend fun acknowledge(id: String) {
        exchange(5, id.toByteArray(Charsets.UTF_8))
    }

    override suspend fun status(id: String): RelayStatus = statusValue(exchange(6, id.toByteArray(Charsets.UTF_8)))

    /**
     * The mutex keeps one request in flight, because replies carry no id and are matched to
     * requests only by order.
     */
    private suspend fun exchange(operation: Int, payload: ByteArray = byteArrayOf()): ByteArray = mutex.withLock {
        if (broken) throw EncryptedTransportException()
        try {
            // The send and the reply together must finish within 30 seconds.
            withTimeout(30_000L) {
                session.send(
                    Frame.Binary(
                        fin = true,
                        data = RelayWire.request(operation, payload)
                    )
                )

                val response = session.incoming.receive() as? Frame.Binary
                    ?: error("Invalid relay response")

                // A lone byte 2 in reply to a pre-key claim means none is left.
                if (operation == 2 && response.data.contentEquals(byteArrayOf(2))) {
                    throw PreKeyUnavailableException()
                }

                // The first byte 1 marks success; the rest is the payload.
                require(response.data.size in 1 until 2392210 && response.data[0] == 1.toByte())

                response.data.copyOfRange(1, response.data.size)
            }
        } catch (throwable: PreKeyUnavailableException) {
            throw throwable
        } catch (timeout: TimeoutCancellationException) {
            // A relay that does not answer in time is a transport failure, not a cancellation of
            // the caller, so the caller can mark the message failed and reconnect. The late reply
            // may still arrive, so the transport is marked broken.
            broken = true
            throw EncryptedTransportException()
        } catch (throwable: CancellationException) {
            // A cancellation may leave a reply unread on the socket, so later replies
            // could pair with the wrong request; the transport is marked broken and every later
            // call fails fast.
            broken = true
            throw throwable
        } catch (exception: Exception) {
            broken = true
            throw EncryptedTransportException()
        }
    }

    private fun statusValue(bytes: ByteArray): RelayStatus {
        require(bytes.size == 1 && bytes[0] in 0..1) { "Invalid relay response" }
        // Byte 0 maps to the first RelayStatus constant, byte 1 to the second.
        return RelayStatus.values()[bytes[0].toInt()]
    }
}
