/*
 * Builds the desktop development messaging stack and exposes it to the UI. open() returns null
 * unless this is a development build whose directory property is set and holds a backend
 * certificate file. Otherwise it builds an HTTP client that trusts only that certificate, opens
 * protected stores under a "desktop" subfolder, wraps a runtime around a backend at a loopback
 * address, and starts it. The sender, selfChat and models members all delegate to that one
 * runtime, and close() stops the runtime before the client.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.ProtectedFileStorage
import com.daldato.shared.crypto.WindowsSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.DevelopmentCommunicationRuntime
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.InstallationIdentity
import com.daldato.ui.vaya.GovernedModelUiAdapter
import com.daldato.ui.vaya.SharedSelfChatAdapter
import com.daldato.ui.viewmodel.SecureMessageSender
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

class DevelopmentCommunication internal constructor(
    val runtime: DevelopmentCommunicationRuntime,
    private val client: HttpClient,
    scope: CoroutineScope
) {
    /**
     * Each method forwards to the runtime, and changes mirrors the runtime's revision counter so
     * observers see every runtime update.
     */
    val sender: SecureMessageSender = object : SecureMessageSender {
        override val changes: StateFlow<Long> = runtime.revision

        override suspend fun sendText(
            conversationId: ConversationId,
            text: String,
            replyTo: MessageId?
        ): Result<Message> = runtime.sendText(conversationId, text, replyTo = replyTo)

        override suspend fun sendQuietText(
            conversationId: ConversationId,
            text: String,
            replyTo: MessageId?
        ): Result<Message> = if (replyTo != null) {
            Result.failure(UnsupportedOperationException("Reply metadata unavailable"))
        } else {
            runtime.sendText(conversationId, text, quiet = true)
        }

        override suspend fun deletionDeliveries(
            id: MessageId
        ): Result<List<DeletionDelivery>> = runtime.deletionDeliveries(id)

        override suspend fun deleteMessage(id: MessageId, scope: DeleteScope): Result<Unit> =
            runtime.deleteMessage(id, scope)

        override suspend fun setBlocked(user: UserId, blocked: Boolean): Result<Unit> =
            runtime.setBlocked(user, blocked)

        override suspend fun markRead(id: MessageId): Result<Unit> = runtime.markRead(id)

        override suspend fun project(message: Message): Result<Message> =
            runtime.project(message)
    }
    val selfChat = SharedSelfChatAdapter(runtime.selfEntries, scope, runtime::sendSelf)
    internal val models = GovernedModelUiAdapter { runtime.modelWorkspace }

    /**
     * Closing the runtime first means its backend stops before the HTTP client it was built on is
     * closed.
     */
    fun close() {
        runtime.close()
        client.close()
    }

    companion object {
        /** Opens each secure store of the development build; DPAPI-backed, so Windows only. */
        var secureStorage: (File) -> ProtectedFileStorage = ::WindowsSecureStorage

        /**
         * Returns null outside development builds or when the property is unset; the directory's
         * existence is not checked here.
         */
        fun directory(): File? = DesktopBuildInfo.current()
            .takeIf { it.isDevelopmentBuild }
            ?.let { System.getProperty("daldato.development.directory")?.let(::File) }

        fun open(
            database: SaatvaDatabase,
            scope: CoroutineScope
        ): DevelopmentCommunication? {
            val root = directory() ?: return null
            val certificate = File(root, "backend-certificate.pem")
            // A missing certificate also yields null, so development communication stays off
            // without a trust anchor.
            if (!certificate.isFile) return null

            // Trust only the local backend certificate shipped in the development directory.
            val trustStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                // An empty keystore must be initialised with null arguments before
                // setCertificateEntry, which throws on an unloaded store.
                load(null, null)
                certificate.inputStream().use { input ->
                    setCertificateEntry(
                        "local-saatva",
                        CertificateFactory.getInstance("X.509").generateCertificate(input)
                    )
                }
            }
            val trustManagers = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(trustStore) }
                .trustManagers
            // single() throws unless the factory yields exactly one X509TrustManager, and that
            // same manager is handed to OkHttp below.
            val trustManager = trustManagers.filterIsInstance<X509TrustManager>().single()
            val sslContext = SSLContext.getInstance("TLS").apply {
                // Null key managers mean no client certificate is presented, and a null random
                // source lets the platform choose its default.
                init(null, arrayOf<TrustManager>(trustManager), null)
            }
            val client = HttpClient(OkHttp) {
                install(WebSockets)
                engine {
                    config {
                        // OkHttp takes the trust manager alongside the socket factory, so only the
                        // pinned certificate validates the server.
                        sslSocketFactory(sslContext.socketFactory, trustManager)
                    }
                }
            }
            val store = File(root, "desktop")
            // The mkdirs result is ignored, so an existing folder is fine, and the secure stores
            // below live inside it.
            store.mkdirs()
            // The installation identity is loaded or created once, then shared by the crypto
            // provider and the runtime so both use the same identity.
            val installationId = InstallationIdentity(secureStorage(File(store, "installation")))
                .loadOrCreate()
            // One storage instance is passed to both the crypto provider and the runtime, so they
            // share native session state.
            val signalStorage = secureStorage(File(store, "native"))
            val runtime = DevelopmentCommunicationRuntime(
                backend = HttpIdentityBackend(
                    client = client,
                    baseUrl = "https://127.0.0.1:8443",
                    nativeCrypto = LibSignalMessagingProvider(installationId, signalStorage),
                    credentials = secureStorage(File(store, "credential")),
                    allowDevelopmentNetwork = true
                ),
                installationId = installationId,
                database = database,
                scope = scope,
                signalStorage = signalStorage,
                keyStorage = secureStorage(File(store, "keys")),
                serviceStorage = secureStorage(File(store, "services")),
                platform = Platform.DESKTOP_JVM,
                deviceName = "Desktop development"
            )
            // The runtime is started only after the wrapper exists, and the wrapper is returned
            // either way.
            return DevelopmentCommunication(runtime, client, scope).also { runtime.start() }
        }
    }
}
