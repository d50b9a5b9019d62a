package com.daldato.ui.calling

import com.daldato.shared.domain.CallType

/**
 * This is private to this file, so nothing outside it can build or read a header.
 */
private class CallHeader(val callId: String, val name: String, val type: CallType)
