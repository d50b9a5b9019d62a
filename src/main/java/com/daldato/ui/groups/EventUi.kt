/*
 * Holds the display strings for one event; the location may be null.
 */
package com.daldato.ui.groups

data class EventUi(
    val title: String,
    val whenLabel: String,
    val location: String?
)
