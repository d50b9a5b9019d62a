/*
 * Stand-in for the identity routes of the DaldaTo backend server: each /v1/identity/... route of
 * BackendRoutes, the list HttpIdentityBackend calls, is answered by the project's own
 * IdentityAuthority, hosted by DevelopmentBackend.
 */
package com.daldato.stubs

import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.ChangeDiscovery
import com.daldato.shared.domain.DesktopOidcVerification
import com.daldato.shared.domain.DevelopmentEnrollment
import com.daldato.shared.domain.DevelopmentProof
import com.daldato.shared.domain.DiscoveryQuery
import com.daldato.shared.domain.MobileConfirmation
import com.daldato.shared.domain.OidcChallengeRequest
import com.daldato.shared.domain.OidcVerification
import com.daldato.shared.domain.OnboardingConfirmationRequest
import com.daldato.shared.domain.OnboardingReconsentRequest
import com.daldato.shared.domain.SenderQuery
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.BackendRoutes
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

fun Route.identityRoutes(backend: DevelopmentBackend) {
    val identity = backend.identity
    post(BackendRoutes.DEVELOPMENT_CHALLENGE) { call.answer { identity.developmentChallenge(call.body<DevelopmentEnrollment>()) } }
    post(BackendRoutes.DEVELOPMENT_ENROLL) { call.answer { identity.enrollDevelopment(call.body<DevelopmentProof>()) } }
    get(BackendRoutes.DEVELOPMENT_PEERS) { call.answer { identity.developmentPeers(call.token()) } }
    // The bearer token is optional here: a signed-in device may ask for a code for its own account.
    post(BackendRoutes.OTP_REQUEST) { call.answer { identity.request(call.body<BootstrapOtpRequest>(), runCatching { call.token() }.getOrNull()) } }
    post(BackendRoutes.OTP_VERIFY) { call.answer { identity.verify(call.body<BootstrapVerification>()) } }
    post(BackendRoutes.OIDC_CHALLENGE) { call.answer { identity.oidcChallenge(call.body<OidcChallengeRequest>()) } }
    post(BackendRoutes.OIDC_VERIFY) { call.answer { identity.verifyOidc(call.body<OidcVerification>()) } }
    post(BackendRoutes.OIDC_DESKTOP) { call.answer { identity.verifyDesktopOidc(call.body<DesktopOidcVerification>(), backend.desktopOidc) } }
    get(BackendRoutes.SESSION) { call.answer { identity.authenticate(call.token()) } }
    post(BackendRoutes.EMAIL_SKIP) { call.answer { identity.skipOptionalEmail(call.token()) } }
    post(BackendRoutes.MOBILE_CONFIRM) { call.answer { identity.confirmMobile(call.token(), call.body<MobileConfirmation>()) } }
    post(BackendRoutes.ONBOARDING_CONFIRM) { call.answer { identity.confirmAndCompleteOnboarding(call.token(), call.body<OnboardingConfirmationRequest>()) } }
    post(BackendRoutes.ONBOARDING_RECONSENT) { call.answer { identity.renewOnboardingConsent(call.token(), call.body<OnboardingReconsentRequest>()) } }
    get(BackendRoutes.DEVICES) { call.answer { identity.devices(call.token()) } }
    get(BackendRoutes.DISCOVERY) { call.answer { identity.discoveryPreferenceState(call.token()) } }
    put(BackendRoutes.DISCOVERY) { call.answer { call.body<ChangeDiscovery>().enabled.let { enabled -> identity.discoveryPreference(call.token(), enabled).map { enabled } } } }
    post(BackendRoutes.DISCOVER) { call.answer { call.body<DiscoveryQuery>().let { identity.discover(call.token(), it.channel, it.identifier) } } }
    get(BackendRoutes.ACCOUNT_DEVICES) { call.answer { identity.recipientDevices(call.token(), UserId(call.parameters["user"].orEmpty())) } }
    post(BackendRoutes.SENDER) { call.answer { identity.senderAccount(call.token(), call.body<SenderQuery>().device, backend.relay::pendingChatFrom) } }
}
