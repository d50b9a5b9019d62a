/*
 * Provides trustingClient, an HTTP client that trusts a single certificate, and drives a fresh
 * account from one-time code sign-in to completed onboarding against a DevelopmentBackend. The
 * sign-in half goes through OtpApplicationService and HttpIdentityBackend, first with a wrong code
 * and then with the right one from a CodeInbox. The second half opens a new SQLite database,
 * bootstraps the account services on it with the same backend and native storage, and completes
 * onboarding with consent to the current terms and privacy documents. A coroutine scope on the IO
 * dispatcher runs background work and is cancelled after the server closes.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.Platform
import com.daldato.stubs.AesGcmFileStorage
import com.daldato.stubs.DevelopmentBackend
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Properties
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock

/** A client that trusts only the development backend's certificate, as DevelopmentCommunication builds it. */
internal fun trustingClient(certificate: File): HttpClient {
    // load(null, null) creates an empty key store, which then holds only the backend certificate,
    // so the client trusts no other authority.
    val trust = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
        load(null, null)
        certificate.inputStream().use { setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(it)) }
    }
    // A trust manager built from that store alone; single fails if the factory returns no X509
    // manager or more than one.
    val manager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
        .trustManagers.filterIsInstance<X509TrustManager>().single()
    // With null key managers the client presents no certificate of its own.
    val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(manager), null) }
    return HttpClient(OkHttp) {
        install(WebSockets)
        // OkHttp is given both the socket factory and its matching trust manager; WebSockets is
        // installed so the same client can also open WebSocket sessions.
        engine { config { sslSocketFactory(context.socketFactory, manager) } }
    }
}

/**
 * Onboarding as the application runs it: a fresh account signs in by e-mail code (issued by
 * BackendControlledOtpProvider to the development backend's IdentityAuthority), the account
 * services open on it, and OnboardingService completes it with consent to the current legal
 * documents.
 */
class OnboardingServiceTest {
    private val root: File = Files.createTempDirectory("daldato-onboarding").toFile()

    @Test
    fun `a fresh account signs in by e-mail code, consents to the current documents and completes onboarding`() = runBlocking {
        // The e-mail gateway hands each code to the test instead of a mailbox.
        val codes = CodeInbox()
        val otp = codes.provider(File(root, "otp"))
        // With SupervisorJob, one failed child does not cancel its siblings; the scope is
        // cancelled only after the server has closed.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        DevelopmentBackend(File(root, "backend"), developmentOnly = false, otp = otp).start().use { server ->
            val installation = InstallationIdentity(AesGcmFileStorage(File(root, "installation"))).loadOrCreate()
            val native = AesGcmFileStorage(File(root, "native"))
            // The same native storage is passed to the account bootstrap below, so both use one
            // messaging state.
            val backend = HttpIdentityBackend(trustingClient(server.certificateFile), server.baseUrl, LibSignalMessagingProvider(installation, native), AesGcmFileStorage(File(root, "credential")))

            val signIn = OtpApplicationService(backend) { Clock.System.now() }
            val challenge = signIn.request(OtpRequest(OtpChannel.EMAIL, "person@daldato.test", backend.identityPublicKey)).getOrThrow()
            val code = codes.next()
            // A six-digit code that always differs from the right one: 123456 becomes 123457, and
            // 999999 wraps to 0, which pads to 000000.
            val wrong = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
            val refused = signIn.verify(challenge, OtpCode(wrong.toCharArray())).exceptionOrNull()
            // The wrong attempt is refused with OTP_INVALID but does not use up the challenge,
            // since the right code is accepted for it next.
            assertEquals(CommunicationsFailure.OTP_INVALID, (refused as CommunicationsException).reason)
            val session = signIn.verify(challenge, OtpCode(code.toCharArray())).getOrThrow()
            assertEquals("person@daldato.test", session.verifiedEmail)

            // foreign_keys=true turns on SQLite foreign key enforcement for this connection, and
            // the schema is created on the new file before any use.
            val driver = JdbcSqliteDriver("jdbc:sqlite:${File(root, "app.sqlite").absolutePath}", Properties().apply { put("foreign_keys", "true") })
            SaatvaDatabase.Schema.create(driver)
            // Opens the account services on the session the backend now holds; getOrThrow fails
            // the test if bootstrapping fails.
            val app = AuthenticatedAccountBootstrap.open(SaatvaDatabase(driver), scope, backend, native, AesGcmFileStorage(File(root, "keys")), AesGcmFileStorage(File(root, "services")), Platform.DESKTOP_JVM, "Desktop").getOrThrow()
            val onboarding = app.onboarding(AlphaLegalDocuments, backend)
            // Before any consent, every current document requires acceptance.
            assertTrue(onboarding.state().getOrThrow().documents.all { it.status == LegalStatus.ACCEPTANCE_REQUIRED })

            val documents = AlphaLegalDocuments.current().getOrThrow().documents
            val terms = documents.single { it.id == LegalDocumentId.TERMS }
            val privacy = documents.single { it.id == LegalDocumentId.PRIVACY }
            // Consent names the exact version, revision and locale of each document as
            // AlphaLegalDocuments gives them now.
            val done = onboarding.confirmAndComplete("+14155550100", terms.version, terms.revision, terms.locale, privacy.version, privacy.revision, privacy.locale, "1.0").getOrThrow()
            assertEquals(OnboardingStage.COMPLETE, done.stage)
            assertTrue(done.documents.all { it.satisfied })
            // Once onboarding is complete, requireCompleted must succeed.
            onboarding.requireCompleted().getOrThrow()
        }
        scope.cancel()
    }
}
