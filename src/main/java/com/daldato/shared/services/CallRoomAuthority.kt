/*
 * Declares the suspending operations on group call rooms, each reporting failure through Result
 * rather than by throwing.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.UserId

interface CallRoomAuthority {
  suspend fun createCall(video: Boolean, invited: Set<UserId>): Result<GroupCallRoom>
  suspend fun callState(id: String): Result<GroupCallRoom>
  suspend fun joinCall(id: String): Result<GroupCallRoom>
  suspend fun leaveCall(id: String): Result<GroupCallRoom>
  /**
   * Implementations that do not override this report CONFIGURATION_UNAVAILABLE instead of
   * attempting transcription.
   */
  suspend fun transcribe(id: String, stream: String, sequence: Int, languageHint: String, pcm: ByteArray): Result<List<CallTranscriptSegment>> =
    Result.failure(CommunicationsException(CommunicationsFailure.CONFIGURATION_UNAVAILABLE))
  suspend fun callIceServers(id: String): Result<List<IceServer>>
  suspend fun submitMedia(id: String, ciphertext: ByteArray): Result<Unit>
}
