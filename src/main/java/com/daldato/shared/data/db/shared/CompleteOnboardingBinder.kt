/*
 * Binds an onboarding completion time plus the user and device ids to a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight statement binder for [completeOnboarding].
 * Binds placeholders in declaration order.
 */
internal class CompleteOnboardingBinder(
    private val completed_at: Long?,
    private val user_id: String,
    private val device_id: String,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        // The bind order must match the SQL, and a null completed_at binds SQL NULL.
        statement.bindLong(1, completed_at)
        statement.bindString(2, user_id)
        statement.bindString(3, device_id)
    }
}
