package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DesktopOidcGrant
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.SignInSource
import com.daldato.stubs.AesGcmFileStorage
import com.daldato.stubs.DevelopmentBackend
import java.io.File
import java.nio.file.Files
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
        return HttpIdentityBackend(trustingClient(server.certificateFile), server.baseUrl, crypto, AesGcmFileStorage(File(root, "$name-credential")))
    }

    @Test
    fun `Google sign-in records the e-mail the provider verified`() = runBlocking {
        // The provider's token endpoint and token check: the token carries the nonce it was issued for.
        val exchanger = object : DesktopOidcCodeExchanger {
            override suspend fun exchange(grant: DesktopOidcGrant): String = "token:" + grant.authorizationCode
        }
        val verifier = object : OidcTokenVerifier {
            override suspend fun verify(idToken: String, expectedNonce: String): OidcIdentity {
                check(idToken == "token:$expectedNonce")
                return OidcIdentity("https://accounts.google.com", "subject-1", "person@daldato.test")
            }
        }
        DevelopmentBackend(File(root, "backend"), developmentOnly = false, oidc = verifier, desktopOidc = exchanger).start().use { server ->
            val backend = backendFor(server, "google")
            val session = backend.signInWithDesktopOidc { nonce ->
                DesktopOidcGrant(nonce, "http://127.0.0.1:50123/oidc/callback", "v".repeat(43))
            }.getOrThrow()
            assertEquals("person@daldato.test", session.verifiedEmail)
            assertTrue(SignInSource.verified(session.contacts, session.emailSource))
        }
    }

    @Test
    fun `a signed-in account verifies its mobile by one-time code`() = runBlocking {
        val codes = CodeInbox()
        DevelopmentBackend(File(root, "release"), developmentOnly = false, otp = codes.provider(File(root, "otp"))).start().use { server ->
            val backend = backendFor(server, "release")
            val otp = OtpApplicationService(backend, Clock.System::now)
            val email = otp.request(OtpRequest(OtpChannel.EMAIL, "person@daldato.test", backend.identityPublicKey)).getOrThrow()
            val account = otp.verify(email, OtpCode(codes.next().toCharArray())).getOrThrow().userId
            // The signed-in device asks for the code, so the number is added to its own account.
            val mobile = otp.request(OtpRequest(OtpChannel.MOBILE, "+14155550100", backend.identityPublicKey)).getOrThrow()
            val session = otp.verify(mobile, OtpCode(codes.next().toCharArray())).getOrThrow()
            assertEquals(account, session.userId)
            assertEquals(ContactVerificationStatus.VERIFIED, session.contacts.mobile)
        }
    }

    @Test
    fun `a development device enrols without a one-time code and opens its relay session`() = runBlocking {
        DevelopmentBackend(File(root, "development")).start().use { server ->
            val backend = backendFor(server, "development")
            val session = backend.enrollDevelopment("Desktop development").getOrThrow()
            // The development policy accepts only sessions that no one-time code verified.
            assertEquals(0L, session.otpVerifiedAt)
            assertEquals(session.deviceId, backend.authorizedSession().getOrThrow()?.deviceId)
            var published = -1
            backend.messaging { published = it.preKeyCount() }.getOrThrow()
            assertEquals(0, published)
        }
    }
}
