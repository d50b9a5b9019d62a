package com.daldato.ui.chats

/** Aggregated reaction summary for one emoji — a count, never the set of reacters. */
data class ReactionUi(val emoji: String, val count: Int)
