/*
 * Holds one conversation line, flagged by whether the user wrote it.
 */
package com.daldato.ui.vaya

data class VayaLine(val fromUser: Boolean, val text: String)
