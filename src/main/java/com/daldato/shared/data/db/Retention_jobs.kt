/*
 * Pairs a job kind with a reference string; toString lists both on labelled lines.
 */
package com.daldato.shared.data.db

public data class Retention_jobs(
  public val kind: String,
  public val reference: String,
) {
  public override fun toString(): String = """
  |Retention_jobs [
  |  kind: $kind
  |  reference: $reference
  |]
  """.trimMargin()
}
