/*
 * Builds the app shell once the container is ready. It derives the runtime, call, sign-in,
 * community and device-linking objects from the container and its optional release. Each is
 * remembered per release or per container, so recomposition reuses it, and all are provided as
 * composition locals. Inside that scope the onboarding controller chooses between the onboarding
 * screen and the main navigation, and the main navigation gets the signed-in binding provided
 * again. When the release is null, most release-derived locals are null and the runtime falls back
 * to the communication runtime.
 */
package com.daldato.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import com.daldato.ui.calls.AppCallLauncher
import com.daldato.ui.calls.DesktopCallLauncher
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.calls.LocalCallLauncher
import com.daldato.ui.chats.LocalDirectFiles
import com.daldato.ui.chats.LocalMessageIntelligence
import com.daldato.ui.communities.LocalCommunityChoices
import com.daldato.ui.communities.LocalCommunityClient
import com.daldato.ui.communities.RepositoryCommunityChoices
import com.daldato.ui.components.ContextMenuActionPresenter
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.components.LocalBrandLogo
import com.daldato.ui.contacts.LocalContactLookup
import com.daldato.ui.contacts.LocalDiscoveryPreferenceSync
import com.daldato.ui.contacts.LocalOpenConversation
import com.daldato.ui.di.BootstrapState
import com.daldato.ui.legal.LocalLegalPolicy
import com.daldato.ui.navigation.DesktopNavigator
import com.daldato.ui.navigation.SaatvaNavHost
import com.daldato.ui.onboarding.DesktopBuildInfo
import com.daldato.ui.onboarding.IndiaOnboardingFrame
import com.daldato.ui.onboarding.LocalBuildInfo
import com.daldato.ui.onboarding.LocalEmailOtpAccountSignIn
import com.daldato.ui.onboarding.LocalGoogleAccountSignIn
import com.daldato.ui.onboarding.LocalMobileConfirmation
import com.daldato.ui.onboarding.LocalOnboardingBinding
import com.daldato.ui.onboarding.LocalOnboardingBindingProvider
import com.daldato.ui.onboarding.LocalOnboardingFrame
import com.daldato.ui.onboarding.LocalVerificationService
import com.daldato.ui.onboarding.MobileConfirmationGate
import com.daldato.ui.onboarding.OnboardingScreen
import com.daldato.ui.onboarding.rememberOnboardingController
import com.daldato.ui.settings.LocalBackupClient
import com.daldato.ui.settings.LocalDeviceLinking
import com.daldato.ui.settings.RuntimeDeviceLinking
import com.daldato.ui.vaya.LocalSelfChat
import com.daldato.ui.vaya.LocalVayaMemoryStore
import com.daldato.ui.vaya.LocalVayaService
import com.daldato.ui.vaya.UnavailableVayaService

/**
 * The opened container's content: provides the app-wide locals from the container's own objects,
 * then shows onboarding until it is complete and the main screen after.
 */
@Composable
internal fun ReadyContent(state: BootstrapState.Ready, navigator: DesktopNavigator) {
    val container = state.container
    val release = container.release
    // Prefers the release runtime and falls back to the communication runtime. With neither,
    // runtime is null, which makes the backup, community and direct-file locals below null or fall
    // back.
    val runtime = release?.runtime ?: container.communication?.runtime
    val appCalls = release?.appCalls
    val legalPolicy = container.legalPolicy
    // Keyed on the policy instance, so the refresh runs once per policy and not on every
    // recomposition.
    LaunchedEffect(legalPolicy) { legalPolicy.refresh() }
    val buildInfo = remember { DesktopBuildInfo.current() }
    // Built once per release, so the onboarding controller keyed on them survives recomposition.
    val bindingProvider = remember(release) { release?.let { r -> { r.onboardingBinding(legalPolicy.source) } } }
    val googleSignIn = remember(release) { release?.googleSignIn() }
    val emailOtpSignIn = remember(release) { release?.emailOtpSignIn() }
    // Keyed on the container. The lambda keeps the runtime captured here and, each time it is
    // called, returns the user id the trust service records for that runtime's device. It returns
    // null when there is no runtime, no services or no such device.
    val communityChoices = remember(container) {
        RepositoryCommunityChoices(container.repositories) { runtime?.let { r -> r.services?.trust?.device(r.deviceId)?.userId } }
    }
    // Null without a release; otherwise it wraps the release runtime.
    val deviceLinking = remember(release) { release?.let { RuntimeDeviceLinking(it.runtime) } }
    // With app calls, the desktop launcher is wrapped in AppCallLauncher; without them, the plain
    // desktop launcher is provided, so this local is never null.
    val launcher = remember(appCalls) { appCalls?.let { AppCallLauncher(DesktopCallLauncher, it) } ?: DesktopCallLauncher }
    // UnavailableVayaService stands in when there are no models, so the Vaya service local is
    // never null. The memory store and message intelligence locals receive models as is, possibly
    // null. The community client keeps the outer local's current value when there is no runtime.
    CompositionLocalProvider(
        LocalOnboardingBinding provides container.onboardingBinding,
        // Read on demand: the release's binding exists only once its runtime services are up.
        LocalOnboardingBindingProvider provides bindingProvider,
        LocalVerificationService provides container.verificationService,
        LocalBuildInfo provides buildInfo,
        LocalGoogleAccountSignIn provides googleSignIn,
        LocalEmailOtpAccountSignIn provides emailOtpSignIn,
        LocalMobileConfirmation provides release?.mobileConfirmation,
        LocalLegalPolicy provides legalPolicy,
        LocalOnboardingFrame provides IndiaOnboardingFrame,
        LocalBrandLogo provides painterResource("brand/daldato_symbol.png"),
        LocalAppCalls provides appCalls,
        LocalCallLauncher provides launcher,
        LocalBackupClient provides runtime?.backups,
        LocalDiscoveryPreferenceSync provides release?.discoverySync,
        LocalContactLookup provides release?.contactLookup,
        LocalOpenConversation provides navigator::openConversation,
        LocalSelfChat provides container.selfChat,
        LocalVayaService provides (container.models ?: UnavailableVayaService),
        LocalVayaMemoryStore provides container.models,
        LocalCommunityChoices provides communityChoices,
        LocalMessageIntelligence provides container.models,
        LocalCommunityClient provides (runtime?.communities ?: LocalCommunityClient.current),
        LocalDirectFiles provides runtime?.directFiles,
        LocalDeviceLinking provides deviceLinking,
        LocalActionPresenter provides ContextMenuActionPresenter,
    ) {
        // Created inside the provider, so it sees the onboarding binding, verification and sign-in
        // locals just provided.
        val onboarding = rememberOnboardingController()
        // The development-preview flag opens the main screen just as a completed onboarding does.
        if (onboarding.completed || onboarding.developmentPreviewCompleted) {
            // The signed-in account's binding: onboarding completed through it, so the release has one now.
            val binding = remember(bindingProvider) { container.onboardingBinding ?: bindingProvider?.invoke() }
            // Replaces the outer onboarding binding local, which may be null, for everything under
            // the main screen.
            CompositionLocalProvider(LocalOnboardingBinding provides binding) {
                MobileConfirmationGate { SaatvaNavHost(container, navigator) }
            }
        } else {
            // Until one of the two flags is set, only the onboarding screen is shown and the
            // navigator is not used.
            OnboardingScreen(onboarding)
        }
    }
}
