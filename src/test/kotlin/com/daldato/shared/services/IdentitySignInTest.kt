/*
 * Signs in over HTTPS with HttpIdentityBackend against DevelopmentBackend servers, each client
 * trusting only its own server's certificate. Every client is built from an installation identity
 * and a messaging provider on separate encrypted storage under one temporary directory. The Google
 * tests run a release-mode backend and perform the browser step themselves through
 * DevelopmentGoogleSignIn.authorize. The one-time code test reads each code from a CodeInbox, and
 * the development test enrols without any code.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DesktopOidcGrant
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.SignInSource
import com.daldato.stubs.AesGcmFileStorage
import com.daldato.stubs.DevelopmentBackend
import com.daldato.stubs.features.DevelopmentGoogleSignIn
import java.io.File
import java.nio.file.Files
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock

/**
 * Sign-in through HttpIdentityBackend against the development backend that hosts IdentityAuthority.
 */
class IdentitySignInTest {
    private val root: File = Files.createTempDirectory("daldato-identity").toFile()

    private fun backendFor(server: DevelopmentBackend, name: String): HttpIdentityBackend {
        val installation = InstallationIdentity(AesGcmFileStorage(File(root, "$name-installation"))).loadOrCreate()
        val crypto = LibSignalMessagingProvider(installation, AesGcmFileStorage(File(root, "$name-native")))
        // The client trusts only the certificate this server was started with, and its credential
        // is kept in its own storage for each name.
        return HttpIdentityBackend(trustingClient(server.certificateFile), server.baseUrl, crypto, AesGcmFileStorage(File(root, "$name-credential")))
    }

    /** Runs [test] against the backend as main runs it in release mode, with its Google sign-in stand-in. */
    private fun withGoogle(test: suspend (DevelopmentGoogleSignIn, HttpIdentityBackend) -> Unit) = runBlocking {
        // use stops the server whether the test returns or throws.
        DevelopmentBackend.assemble(File(root, "backend"), release = true).start().use { server ->
            test(server.desktopOidc as DevelopmentGoogleSignIn, backendFor(server, "google"))
        }
    }

    /** The person's browser step: they sign in at the provider, which sends the code to the loopback redirect. */
    private fun DevelopmentGoogleSignIn.browser(nonce: String, verifier: String = "v".repeat(43)): DesktopOidcGrant {
        // A fixed loopback redirect; the same value goes into the authorization and into the
        // grant.
        val redirect = "http://127.0.0.1:50123/oidc/callback"
        // The PKCE challenge is always derived from the default verifier of 43 'v' characters,
        // never from the verifier parameter, so passing any other verifier produces a grant whose
        // verifier does not match its challenge; the refusal test relies on this.
        val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(ContentProtection.hash("v".repeat(43).toByteArray()))
        return DesktopOidcGrant(authorize("person@daldato.test", nonce, redirect, challenge), redirect, verifier)
    }

    @Test
    fun `Google sign-in records the e-mail the provider verified`() = withGoogle { google, backend ->
        val session = backend.signInWithDesktopOidc { nonce -> google.browser(nonce) }.getOrThrow()
        assertEquals("person@daldato.test", session.verifiedEmail)
        assertTrue(SignInSource.verified(session.contacts, session.emailSource))
    }

    @Test
    fun `Google sign-in is refused for a spent code, a wrong PKCE verifier and a token for another nonce`() = withGoogle { google, backend ->
        lateinit var spent: DesktopOidcGrant
        // The first sign-in succeeds and spends this grant's code; spent keeps the grant so it can
        // be presented again.
        backend.signInWithDesktopOidc { nonce -> google.browser(nonce).also { spent = it } }.getOrThrow()
        // Three grant sources, each expected to be refused: the spent grant, a fresh grant whose
        // verifier does not match its challenge, and a fresh grant issued for a nonce other than
        // the one the backend asked for.
        val refused = listOf<suspend (String) -> DesktopOidcGrant>(
            { spent },
            { nonce -> google.browser(nonce, verifier = "w".repeat(43)) },
            { google.browser("another nonce") },
        ).map { (backend.signInWithDesktopOidc(it).exceptionOrNull() as CommunicationsException).reason }
        // Each of the three must fail with AUTHENTICATION_FAILED, in the order listed.
        assertEquals(List(3) { CommunicationsFailure.AUTHENTICATION_FAILED }, refused)
    }

    @Test
    fun `a signed-in account verifies its mobile by one-time code`() = runBlocking {
        val codes = CodeInbox()
        // A backend with developmentOnly off, whose one-time codes go to the inbox instead of
        // being sent.
        DevelopmentBackend(File(root, "release"), developmentOnly = false, otp = codes.provider(File(root, "otp"))).start().use { server ->
            val backend = backendFor(server, "release")
            val otp = OtpApplicationService(backend, Clock.System::now)
            val email = otp.request(OtpRequest(OtpChannel.EMAIL, "person@daldato.test", backend.identityPublicKey)).getOrThrow()
            // codes.next() gives the code issued for the request just made, and verifying it
            // yields the new account.
            val account = otp.verify(email, OtpCode(codes.next().toCharArray())).getOrThrow().userId
            // The signed-in device asks for the code, so the number is added to its own account.
            val mobile = otp.request(OtpRequest(OtpChannel.MOBILE, "+14155550100", backend.identityPublicKey)).getOrThrow()
            val session = otp.verify(mobile, OtpCode(codes.next().toCharArray())).getOrThrow()
            // Verifying the mobile returns the same account as the e-mail sign-in, not a new one.
            assertEquals(account, session.userId)
            assertEquals(ContactVerificationStatus.VERIFIED, session.contacts.mobile)
        }
    }

    @Test
    fun `a development device enrols without a one-time code and opens its relay session`() = runBlocking {
        // Built with default settings, unlike the release backends above, so that development
        // enrolment is accepted.
        DevelopmentBackend(File(root, "development")).start().use { server ->
            val backend = backendFor(server, "development")
            val session = backend.enrollDevelopment("Desktop development").getOrThrow()
            // The development policy accepts only sessions that no one-time code verified.
            assertEquals(0L, session.otpVerifiedAt)
            // The enrolled session is the one the backend now reports as authorized.
            assertEquals(session.deviceId, backend.authorizedSession().getOrThrow()?.deviceId)
            // -1 shows whether the messaging block ran; a freshly enrolled device must have
            // published no prekeys, so the count read must be 0.
            var published = -1
            backend.messaging { published = it.preKeyCount() }.getOrThrow()
            assertEquals(0, published)
        }
    }
}
