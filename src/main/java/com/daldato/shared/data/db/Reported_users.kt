/*
 * Records one user's report against another, with a reason, a filing time and a numeric status;
 * equality compares all five fields.
 */
package com.daldato.shared.data.db

public data class Reported_users(
  public val reporter_user_id: String,
  public val reported_user_id: String,
  public val reason: String,
  public val reported_at: Long,
  public val status: Long,
) {
  public override fun toString(): String = """
  |Reported_users [
  |  reporter_user_id: $reporter_user_id
  |  reported_user_id: $reported_user_id
  |  reason: $reason
  |  reported_at: $reported_at
  |  status: $status
  |]
  """.trimMargin()
}
