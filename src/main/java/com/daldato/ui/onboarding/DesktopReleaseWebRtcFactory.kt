/*
 * Always builds the Windows native WebRTC factory and passes the call video frames through.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.services.CallVideoFrames
import com.daldato.shared.services.NativeWebRtcFactory
import com.daldato.shared.services.WindowsWebRtcFactory

internal fun createWebRtcFactory(videoFrames: CallVideoFrames): NativeWebRtcFactory =
    WindowsWebRtcFactory(videoFrames)
