package com.daldato.shared.services

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Latest-only local and remote video previews; setting a frame replaces the previous one.
 */
class CallVideoFrames {
  val local = MutableStateFlow<CallVideoFrame?>(null)
  val remote = MutableStateFlow<CallVideoFrame?>(null)

  /**
   * Clearing both flows stops a stale preview from staying on screen after a call ends.
   */
  fun clear() {
    local.value = null
    remote.value = null
  }
}
