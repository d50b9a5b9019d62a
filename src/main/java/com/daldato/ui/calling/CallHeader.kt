package com.daldato.ui.calling

import com.daldato.shared.domain.CallType

/**
 * The call screen's header: which call, whose name, what kind.
 */
internal class CallHeader(val callId: String, val name: String, val type: CallType)
