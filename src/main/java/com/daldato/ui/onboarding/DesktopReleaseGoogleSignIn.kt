/*
 * Runs desktop Google sign-in through the backend's OIDC flow using the provider's authorization
 * code, then binds the active account profile and starts the runtime. Backend failures are logged
 * with a category and the backend's last failure stage. Failures after sign-in also clear the
 * local session. Every failure maps to SERVICE_UNAVAILABLE, so callers cannot tell them apart.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.OnboardingException
import java.util.concurrent.CancellationException

internal class DesktopReleaseGoogleSignIn(
    private val owner: DesktopReleaseCommunication,
    private val provider: DesktopGoogleOAuth,
) : GoogleAccountSignIn {
    override fun diagnostic(stage: String) {
        stageLogger(stage)
    }

    override suspend fun signIn(): GoogleSignInResult {
        val outcome = owner.backend.signInWithDesktopOidc(provider::authorizationCode)
        if (outcome.isFailure) {
            // The category names the exception's reason, such as identity-<reason> for
            // communications errors, or falls back to the class name.
            val category =
                when (val exception = outcome.exceptionOrNull()) {
                    is CommunicationsException -> "identity-${exception.reason.name}"
                    is OnboardingException -> "onboarding-${exception.reason.name}"
                    else -> exception?.javaClass?.simpleName ?: "unknown"
                }
            val stage = owner.backend.lastOidcFailureStage ?: "unknown"
            System.err.println("DaldaTo Desktop sign-in failed: $category; stage=$stage")
            return GoogleSignInResult.Failed(VerificationError.SERVICE_UNAVAILABLE)
        }
        return try {
            val session = outcome.getOrThrow()
            // Only a Google-verified e-mail may bind the account runtime.
            require(
                session.contacts.email == ContactVerificationStatus.VERIFIED &&
                    session.emailSource == "GOOGLE_OIDC",
            )
            diagnostic("ACCOUNT_RUNTIME_INITIALIZATION_START")
            // If the email is null, checkNotNull throws IllegalStateException, which the catch
            // below turns into a cleared session.
            owner.profiles.bindActive(session.userId, checkNotNull(session.verifiedEmail), owner.profile.slot)
            owner.startIfBound()
            diagnostic("ACCOUNT_RUNTIME_INITIALIZATION_SUCCESS")
            GoogleSignInResult.SignedIn
        } catch (cancelled: CancellationException) {
            // Rethrown so coroutine cancellation is not mistaken for a sign-in failure.
            throw cancelled
        } catch (failure: Exception) {
            diagnostic("ACCOUNT_RUNTIME_INITIALIZATION_FAILURE class=${failure.javaClass.simpleName}")
            System.err.println("DaldaTo Desktop post-sign-in failed: ${failure.javaClass.simpleName}")
            owner.backend.clearLocalSession()
            GoogleSignInResult.Failed(VerificationError.SERVICE_UNAVAILABLE)
        }
    }
}
