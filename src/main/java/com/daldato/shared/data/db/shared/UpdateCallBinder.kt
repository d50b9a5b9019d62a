/*
 * Binds sixteen call values, captured at construction, to a prepared statement's 1-based
 * parameters; as a (SqlPreparedStatement) -> Unit it is applied once the statement is prepared.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateCallBinder(
  private val type: Long,
  private val initiatorDeviceId: String,
  private val startedAt: Long,
  private val connectedAt: Long?,
  private val endedAt: Long?,
  private val endReason: Long,
  private val recordingRefId: String,
  private val transcriptRefId: String,
  private val summaryRefId: String,
  private val metadataIceServers: String,
  private val metadataSfuEndpoint: String,
  private val metadataE2eeKeyFingerprint: String,
  private val metadataAvgLatencyMs: Double?,
  private val metadataPacketLossPercent: Double?,
  private val metadataJitterMs: Double?,
  private val callId: String
) : (SqlPreparedStatement) -> Unit {
  /**
   * Reordering or adding a value shifts every later index, and each index must stay aligned with
   * the statement's placeholders.
   */
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindLong(1, type)
    execute.bindString(2, initiatorDeviceId)
    execute.bindLong(3, startedAt)
    // connectedAt and endedAt are nullable and are passed on unchanged, as are the three Double?
    // metrics.
    execute.bindLong(4, connectedAt)
    execute.bindLong(5, endedAt)
    execute.bindLong(6, endReason)
    execute.bindString(7, recordingRefId)
    execute.bindString(8, transcriptRefId)
    execute.bindString(9, summaryRefId)
    execute.bindString(10, metadataIceServers)
    execute.bindString(11, metadataSfuEndpoint)
    execute.bindString(12, metadataE2eeKeyFingerprint)
    execute.bindDouble(13, metadataAvgLatencyMs)
    execute.bindDouble(14, metadataPacketLossPercent)
    execute.bindDouble(15, metadataJitterMs)
    // callId comes last, at 16, after the fifteen values.
    execute.bindString(16, callId)
  }
}
