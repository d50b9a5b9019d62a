/*
 * Turns the current SqlCursor row into whatever the supplied mapper builds, reading seven
 * onboarding columns by position.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class OnboardingCursorMapper(
  private val mapper: (
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
    profile_completed_at: Long?,
    setup_choice: String?,
    setup_completed_at: Long?,
    completed_at: Long?,
  ) -> Any,
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any {
    // Columns 0 to 2 are required, so a NULL there makes !! throw; columns 3 to 6 reach the mapper
    // as nullable values.
    return mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6)
    )
  }
}
