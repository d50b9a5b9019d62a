/*
 * Fills three statement parameters with the user id, device id and OTP verification time, using
 * 1-based indexes that follow the SQL placeholder order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class StartOnboardingBinder(
  private val user_id: String,
  private val device_id: String,
  private val otp_verified_at: Long
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, user_id)
    statement.bindString(2, device_id)
    statement.bindLong(3, otp_verified_at)
  }
}
