/*
 * Pairs a processed count with a linked flag, compared by value.
 */
package com.daldato.shared.services

data class LinkReceipt(val processed: Int, val linked: Boolean)
