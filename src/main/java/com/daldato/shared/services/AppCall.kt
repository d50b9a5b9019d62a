/*
 * Immutable snapshot of a call with one peer; connectedAt, end and endedAt default to null, while
 * mute, camera and transcript start off and empty.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

data class AppCall(
  val room: String,
  val peer: UserId,
  val video: Boolean,
  val outgoing: Boolean,
  val phase: AppCallPhase,
  val startedAt: Long,
  val connectedAt: Long? = null,
  val end: AppCallEnd? = null,
  val muted: Boolean = false,
  val cameraOn: Boolean = false,
  val transcript: TranscriptPhase = TranscriptPhase.OFF,
  val lines: List<TranscriptLine> = emptyList(),
  val endedAt: Long? = null,
)
