/*
 * Holds one transcript record with its full text, diarization data and metadata as an immutable
 * value.
 */
package com.daldato.shared.data.db

data class Transcript_refs(
    val transcript_id: String,
    val source_id: String,
    val source_type: String,
    val language: Long,
    val full_text: String,
    val diarization_speakers: String,
    val diarization_segments: String,
    val created_at: Long,
    val engine: String,
    val editable: Long,
) {
    /**
     * Every field, including all of full_text, is interpolated, so the string grows with the
     * transcript; trimMargin strips the pipe margins.
     */
    override fun toString(): String = """
  |Transcript_refs [
  |  transcript_id: ${transcript_id}
  |  source_id: ${source_id}
  |  source_type: ${source_type}
  |  language: ${language}
  |  full_text: ${full_text}
  |  diarization_speakers: ${diarization_speakers}
  |  diarization_segments: ${diarization_segments}
  |  created_at: ${created_at}
  |  engine: ${engine}
  |  editable: ${editable}
  |]
  """.trimMargin()
}
