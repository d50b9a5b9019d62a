package com.daldato.ui.groups

/**
 * Poll as displayed to a user: the question, its options and the total number of votes.
 */
data class PollUi(
    val question: String,
    val options: List<PollOptionUi>,
    val totalVotes: Int,
)
