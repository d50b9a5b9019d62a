/*
 * Binds the sixteen values of one call row to a prepared statement. Each value goes to the 1-based
 * index that matches its position in the constructor, using bindString, bindLong or bindDouble
 * according to its declared type. The statement comes from whoever invokes the function, so this
 * index order must stay in step with that statement's placeholders.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertCallBinding(
  private val call_id: String,
  private val type: Long,
  private val initiator_device_id: String,
  private val started_at: Long,
  private val connected_at: Long?,
  private val ended_at: Long?,
  private val end_reason: Long,
  private val recording_ref_id: String,
  private val transcript_ref_id: String,
  private val summary_ref_id: String,
  private val metadata_ice_servers: String,
  private val metadata_sfu_endpoint: String,
  private val metadata_e2ee_key_fingerprint: String,
  private val metadata_avg_latency_ms: Double?,
  private val metadata_packet_loss_percent: Double?,
  private val metadata_jitter_ms: Double?
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, call_id)
    it.bindLong(2, type)
    it.bindString(3, initiator_device_id)
    it.bindLong(4, started_at)
    // connected_at and ended_at are the nullable Long fields. They go through the same bindLong
    // call as the non-null ones, and no default is substituted.
    it.bindLong(5, connected_at)
    it.bindLong(6, ended_at)
    it.bindLong(7, end_reason)
    it.bindString(8, recording_ref_id)
    it.bindString(9, transcript_ref_id)
    it.bindString(10, summary_ref_id)
    it.bindString(11, metadata_ice_servers)
    it.bindString(12, metadata_sfu_endpoint)
    it.bindString(13, metadata_e2ee_key_fingerprint)
    // The three metric fields are nullable Doubles and are passed to bindDouble unchanged.
    it.bindDouble(14, metadata_avg_latency_ms)
    it.bindDouble(15, metadata_packet_loss_percent)
    it.bindDouble(16, metadata_jitter_ms)
  }
}
