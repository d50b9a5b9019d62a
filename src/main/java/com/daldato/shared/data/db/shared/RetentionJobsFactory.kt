/*
 * Builds a Retention_jobs value from kind and reference. Its shape fits
 * RetentionJobsCursorMapper's mapper argument.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Retention_jobs

internal object RetentionJobsFactory : Function2<String, String, Retention_jobs> {
    public override fun invoke(kind: String, reference: String): Retention_jobs = Retention_jobs(
      kind = kind,
      reference = reference,
    )
}
