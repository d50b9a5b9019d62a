package com.daldato.ui.chats

/** Phases of the pinned summary panel. */
enum class PanelPhase { PROCESSING, RESULT, FAILURE, UNAVAILABLE, NOTHING }
