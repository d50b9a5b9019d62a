/*
 * Holds one onboarding record for a user and device, with a toString that prints every field on
 * its own line.
 */
package com.daldato.shared.data.db

data class Onboarding_progress(
    val user_id: String,
    val device_id: String,
    val otp_verified_at: Long,
    val profile_completed_at: Long?,
    val setup_choice: String?,
    val setup_completed_at: Long?,
    val completed_at: Long?,
) {
    /**
     * Nullable fields print as null; otp_verified_at is the only timestamp that cannot be null.
     */
    override fun toString(): String = """
  |Onboarding_progress [
  |  user_id: $user_id
  |  device_id: $device_id
  |  otp_verified_at: $otp_verified_at
  |  profile_completed_at: $profile_completed_at
  |  setup_choice: $setup_choice
  |  setup_completed_at: $setup_completed_at
  |  completed_at: $completed_at
  |]
  """.trimMargin()
}
