/*
 * Holds one poll option's label and its vote count for display.
 */
package com.daldato.ui.groups

data class PollOptionUi(
    val label: String,
    val votes: Int
)
