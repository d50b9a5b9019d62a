/*
 * Models a code check's outcome: success, or failure carrying its VerificationError.
 */
package com.daldato.ui.onboarding

sealed interface VerifyCodeResult {
    data object Verified : VerifyCodeResult
    data class Failed(val error: VerificationError) : VerifyCodeResult
}
