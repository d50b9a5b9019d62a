/*
 * Builds a Restore_progress from id, reference and sql_complete. Its (Long, String, Long) shape
 * fits the mapper parameter of RestoreProgressCursorMapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Restore_progress

internal object RestoreProgressRowMapper :
    Function3<Long, String, Long, Restore_progress> {
    override fun invoke(
        id: Long,
        reference: String,
        sql_complete: Long,
    ): Restore_progress = Restore_progress(id, reference, sql_complete)
}
