package com.daldato.ui.vaya

/**
 * Conversation modes available in the Vaya chat.
 */
internal enum class VayaMode { TALK, LISTEN, THINK, ADVICE, CHEER, ASK }
