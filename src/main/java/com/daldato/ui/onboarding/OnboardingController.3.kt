package com.daldato.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.shared.domain.DevelopmentLegalAcknowledgement
import com.daldato.shared.domain.DevelopmentLegalSessionReference
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingState
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class OnboardingController(
  private val clock: Clock = Clock.System,
  private val emailService: AccountEmailVerification? = null,
  private val buildInfo: BuildInfo = currentBuildInfo(),
) {
  val developmentLegalSession: DevelopmentLegalSessionReference = developmentLegalSessionReference()
  private var developmentDocuments by mutableStateOf(emptyList<LegalDocumentState>())
  var developmentLegalAcceptances by mutableStateOf(emptyList<DevelopmentLegalAcknowledgement>())
    private set
  /**
   * In preview the locally held documents are shown; otherwise the server state is used, and an
   * empty list when it has not arrived, which keeps legalDocumentsReady false.
   */
  val displayedLegalDocuments: List<LegalDocumentState>
    get() =
      if (developmentPreview) {
        developmentDocuments
      } else {
        authoritativeState?.documents.orEmpty()
      }

  // Ready when both legal documents are present once each and are available.
  val legalDocumentsReady: Boolean
    get() {
      val documents = displayedLegalDocuments
      // Both documents must be shown once each: a duplicate id with one document missing fails the
      // set comparison even if the size is two.
      return documents.size == 2 &&
        documents.map(LegalDocumentState::id).toSet() == LegalDocumentId.entries.toSet() &&
        documents.all { document -> document.document != null && document.status != LegalStatus.UNAVAILABLE }
    }
  var developmentPreview by mutableStateOf(false)
    private set
  var developmentPreviewCompleted by mutableStateOf(false)
    private set

  /**
   * Preview is refused while busy, after completion, or while a code is being sent or checked, so
   * it cannot race an in-flight verification.
   */
  val canPreviewWithoutVerification: Boolean
    get() = buildInfo.isDevelopmentBuild() &&
      !busy &&
      !completed &&
      verification !is VerificationState.Sending &&
      (verification as? VerificationState.CodeSent)?.verifying != true

  /**
   * Returns false without touching any state when preview is not allowed; on success it clears
   * both codes and the sent destination, resets mobile and email verification, and jumps straight
   * to PROFILE.
   */
  fun continueWithoutVerification(): Boolean {
    if (!canPreviewWithoutVerification) return false
    code = ""
    emailCode = ""
    sentTo = null
    developmentPreview = true
    accountVerification = null
    verification = VerificationState.EnterDestination()
    emailVerification = VerificationState.EnterDestination()
    error = null
    step = OnboardingStep.PROFILE
    return true
  }
  var step by mutableStateOf(OnboardingStep.MOBILE)
    private set
  val channel: VerificationChannel
    get() = VerificationChannel.MOBILE

  var dialCode by mutableStateOf(externalMembershipDefaultDialCode)
  var discoverable by mutableStateOf(false)
  var discoverySync: DiscoveryPreferenceSync? = null
  var mobileNumber by mutableStateOf("")
  var email by mutableStateOf("")
  var emailCode by mutableStateOf("")
    private set

  val emailVerificationAvailable: Boolean
    get() = emailService != null

  var code by mutableStateOf("")
    private set
  var verification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
    private set
  var emailVerification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
    private set
  var accountVerification by mutableStateOf<AccountVerification?>(null)
    private set
  var displayName by mutableStateOf("")
  var recommendedSetup by mutableStateOf(true)
  var agreedToLegal by mutableStateOf(false)
  var googleEmail by mutableStateOf("")
    private set
  var confirmedMobile by mutableStateOf("")
    private set
  var confirmationCompleted by mutableStateOf(false)
    private set
  var reconsentRequired by mutableStateOf(false)
    private set
  var correctionRequested by mutableStateOf(false)
    private set
  var authoritativeState by mutableStateOf<OnboardingState?>(null)
    private set

  private var sentTo: String? = null
  /**
   * False when no resend time is set, so a resend is only possible once a code is being entered
   * and the stored time has passed.
   */
  fun canResendEmailOtp(now: Instant = clock.now()): Boolean =
    emailAuthPhase == EmailAuthPhase.ENTER_CODE && emailOtpResendAt?.let { now >= it } == true

  suspend fun resendEmailOtp() {
    if (!canResendEmailOtp()) return
    requestEmailOtp()
  }

  fun changeEmailOtpDetails() {
    // Ignored during a sign-in so the code and expiry are not wiped under a pending request.
    if (emailOtpSignInBusy) return
    emailOtpCode = ""
    emailAuthError = null
    emailOtpResendAt = null
    emailOtpExpiresAt = null
    emailAuthPhase = EmailAuthPhase.ENTER_DETAILS
  }

  fun updateEmailOtpCode(text: String) {
    // Non-digits are dropped before truncating, so pasting "12-34 56 78" yields "123456".
    emailOtpCode = text.filter(Char::isDigit).take(6)
    // Only an invalid-code error is cleared on edit; other email errors stay until the details are
    // changed.
    if (emailAuthError == EmailAuthError.INVALID_CODE) emailAuthError = null
  }

}
