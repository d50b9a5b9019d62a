/*
 * Builds and owns one account profile's desktop messaging stack. The companion's open creates an
 * HTTP client, per-profile Windows secure stores, an identity backend and a
 * ProductionCommunicationRuntime, wraps them, then launches a session restore in the background.
 * The public adapters (self chat, models, calls, video, contact lookup, discovery sync and mobile
 * confirmation) all share that one runtime, backend and coroutine scope. The runtime is started at
 * most once, through startIfBound, either after a verified session is bound to this profile's slot
 * or after a saved session is restored. Sign-out clears only the backend's local session, while
 * close shuts down both the runtime and the client.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.WindowsSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.SignInSource
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.shared.services.AccountRuntimeProfile
import com.daldato.shared.services.CallVideoFrames
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.InstallationIdentity
import com.daldato.shared.services.LazyWebRtcFactory
import com.daldato.shared.services.ProductionCommunicationRuntime
import com.daldato.ui.calling.CallVideoRenderer
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.calls.DesktopCallVideo
import com.daldato.ui.calls.RuntimeAppCalls
import com.daldato.ui.config.ReleaseEndpoint
import com.daldato.ui.contacts.DiscoveryContactLookup
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.vaya.GovernedModelUiAdapter
import com.daldato.ui.vaya.SharedSelfChatAdapter
import com.daldato.ui.viewmodel.SecureMessageSender

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from open, which hands over the HTTP client
 * that close later shuts down.
 */
class DesktopReleaseCommunication private constructor(
    val runtime: ProductionCommunicationRuntime,
    val backend: HttpIdentityBackend,
    internal val profiles: AccountRuntimeDirectory,
    internal val profile: AccountRuntimeProfile,
    private val client: HttpClient,
    scope: CoroutineScope,
    videoFrames: CallVideoFrames
) {
    /**
     * Self-chat entries come from the runtime, and outgoing text goes through runtime.sendSelf on
     * the shared scope.
     */
    val selfChat: SharedSelfChatAdapter = SharedSelfChatAdapter(
        entries = runtime.selfEntries,
        scope = scope,
        sendText = runtime::sendSelf
    )
    /**
     * The workspace is read through a lambda, so each access sees the runtime's current
     * modelWorkspace rather than a value captured at construction.
     */
    internal val models: GovernedModelUiAdapter = GovernedModelUiAdapter(
        report = { System.err.println("DaldaTo Desktop $it") },
        workspace = { runtime.modelWorkspace }
    )

    init {
        // The scope collects for its whole lifetime and logs every status change to stderr.
        scope.launch {
            runtime.status.collect { status ->
                System.err.println("DaldaTo Desktop runtime: status=$status")
            }
        }
    }

    val sender: SecureMessageSender = DesktopReleaseCommunicationSender(this)
    val appCalls: AppCalls = RuntimeAppCalls(runtime, scope, videoSupported = true)
    val callVideo: CallVideoRenderer = DesktopCallVideo(videoFrames)
    /**
     * When a discovered contact has no name, its identifier is stored as the display name as well.
     */
    val contactLookup: DiscoveryContactLookup = DiscoveryContactLookup { channel, identifier, name ->
        runtime.addContact(channel, identifier, name ?: identifier)
    }
    val discoverySync: DiscoveryPreferenceSync = DesktopReleaseDiscoverySync(this)
    val mobileConfirmation: MobileConfirmationService = object : MobileConfirmationService {
        // This returns null when the session lookup fails, there is no verified session, or that
        // session has no mobile contact.
        override suspend fun status(): ContactVerificationStatus? =
            backend.currentVerifiedSession()
                .getOrNull()
                ?.contacts
                ?.mobile

        // Only success or failure is reported; the error itself is discarded.
        override suspend fun confirm(e164: String): Boolean =
            backend.confirmMobile(e164).isSuccess
    }

    private var started = false

    /**
     * Synchronized, so a background restore and a concurrent sign-in cannot both see started as
     * false and call runtime.start twice.
     */
    @Synchronized
    internal fun startIfBound() {
        if (!started) {
            runtime.start()
            started = true
        }
    }

    fun onboardingBinding(
        documents: LegalDocumentSource
    ): OnboardingBinding? {
        // This returns null while the runtime has no services, or when those services provide no
        // onboarding for these documents.
        val services = runtime.services
            ?: return null
        val onboarding = services.onboarding(
            documents = documents,
            identity = backend
        ) ?: return null
        return onboarding.uiBinding(runtime.deviceId)
    }

    // Account access here is email OTP; the verified session is bound to
    // this profile's slot before the runtime starts.
    fun emailOtpSignIn(): EmailOtpAccountSignIn = DesktopEmailAuthentication(
        backend = backend,
        bindAccount = { session -> bindVerifiedAccount(session) },
        clearSession = {
            backend.clearLocalSession()
        }
    )

    private fun bindVerifiedAccount(session: com.daldato.shared.domain.VerifiedAccountSession) {
        // An identity that SignInSource.verified rejects throws IllegalArgumentException before
        // anything is bound. A null verifiedEmail throws IllegalStateException, also before
        // bindActive runs.
        require(
            SignInSource.verified(session.contacts, session.emailSource)
        ) { "Unsupported sign-in identity" }
        profiles.bindActive(
            user = session.userId,
            verifiedEmail = checkNotNull(session.verifiedEmail),
            expectedSlot = profile.slot
        )
        // The runtime starts only after bindActive succeeds. If binding throws, the runtime stays
        // stopped.
        startIfBound()
    }

    /**
     * Returns true only when the profile already has a bound user and the backend's verified
     * session is restorable for that user. Every other path clears the local session and returns
     * false.
     */
    internal suspend fun restoreSession(): Boolean {
        val userId = profile.userId
        if (userId == null) {
            backend.clearLocalSession()
            System.err.println("DaldaTo Desktop auth: SESSION_RESTORE result=NO_BOUND_ACCOUNT")
            return false
        }
        // A failed lookup counts as having no verified session.
        val verified = try {
            backend.currentVerifiedSession().getOrNull()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            null
        }
        if (!DesktopEmailAuthentication.restorable(userId, verified)) {
            backend.clearLocalSession()
            System.err.println("DaldaTo Desktop auth: SESSION_RESTORE result=SIGN_IN_REQUIRED")
            return false
        }
        startIfBound()
        System.err.println("DaldaTo Desktop auth: SESSION_RESTORE result=RESTORED")
        return true
    }

    /**
     * This yields null when no Google client id is available, so the UI can hide that sign-in
     * option.
     */
    fun googleSignIn(): GoogleAccountSignIn? =
        DesktopGoogleClient.current()?.let { clientId ->
            DesktopReleaseGoogleSignIn(this, DesktopGoogleOAuth(clientId))
        }

    fun signOut() {
        backend.clearLocalSession()
    }

    /**
     * The runtime is closed first, while the client it was built on is still open.
     */
    fun close() {
        runtime.close()
        client.close()
    }

    companion object {
        internal fun open(
            database: SaatvaDatabase,
            scope: CoroutineScope,
            endpoint: ReleaseEndpoint,
            profile: AccountRuntimeProfile,
            profiles: AccountRuntimeDirectory,
            root: File
        ): DesktopReleaseCommunication {
            // Development builds are refused with IllegalArgumentException before any client or
            // storage is created.
            require(DesktopBuildInfo.current().isDevelopmentBuild.not())
            // The client is created before the try, so the catch can close it whenever any later
            // construction step throws.
            val client = HttpClient(OkHttp, webSocketClientConfig)
            try {
                // The installation identity is loaded from, or created in, its own store. It
                // serves both as the runtime's device id and as the key material for the native
                // crypto provider.
                val identity = InstallationIdentity(
                    openSecure(root, profile, "installation")
                ).loadOrCreate()
                // The same native store instance is shared by the LibSignal provider and the
                // runtime.
                val nativeStorage = openSecure(root, profile, "native")
                val backend = HttpIdentityBackend(
                    client = client,
                    baseUrl = endpoint.https,
                    nativeCrypto = LibSignalMessagingProvider(identity, nativeStorage),
                    credentials = openSecure(root, profile, "credential"),
                    operatorElevationProofAvailable = false
                )
                val videoFrames = CallVideoFrames()
                val runtime = ProductionCommunicationRuntime(
                    backend = backend,
                    deviceId = identity,
                    database = database,
                    scope = scope,
                    native = nativeStorage,
                    keys = openSecure(root, profile, "keys"),
                    protectedState = openSecure(root, profile, "services"),
                    platform = Platform.DESKTOP_JVM,
                    deviceName = "Windows Desktop",
                    expectedAccount = { runtimeUserFor(profiles, profile) },
                    callMedia = LazyWebRtcFactory { createWebRtcFactory(videoFrames) }
                )
                val communication = DesktopReleaseCommunication(
                    runtime = runtime,
                    backend = backend,
                    profiles = profiles,
                    profile = profile,
                    client = client,
                    scope = scope,
                    videoFrames = videoFrames
                )
                // The saved session is restored on the IO dispatcher after the wrapper exists, so
                // open returns without waiting for it; failures there are not caught by the
                // surrounding try.
                scope.launch(Dispatchers.IO) {
                    restoreOrClearSession(communication, backend)
                }
                return communication
            } catch (error: Throwable) {
                client.close()
                throw error
            }
        }

        /**
         * Each kind maps to its own file under root, named by the profile's secureNamespace. For
         * example, "keys" and "services" open separate stores, and each profile's stores stay
         * apart.
         */
        private fun openSecure(
            root: File,
            profile: AccountRuntimeProfile,
            kind: String
        ): WindowsSecureStorage =
            WindowsSecureStorage(File(root, profile.secureNamespace(kind)))
    }
}
