/*
 * Builds an Onboarding_progress from seven column values, passing them to its constructor
 * unchanged and in the same order as the onboarding cursor mapper reads them, with only
 * otp_verified_at and both ids non-null.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Onboarding_progress

private object OnboardingRowMapper : Function7<String, String, Long, Long?, String?, Long?,
        Long?, Onboarding_progress> {
  override fun invoke(
    user_id_: String,
    device_id_: String,
    otp_verified_at: Long,
    profile_completed_at: Long?,
    setup_choice: String?,
    setup_completed_at: Long?,
    completed_at: Long?,
  ): Onboarding_progress = Onboarding_progress(user_id_, device_id_, otp_verified_at,
      profile_completed_at, setup_choice, setup_completed_at, completed_at)
}
