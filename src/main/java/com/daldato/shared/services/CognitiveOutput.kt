/*
 * Pairs produced text with an assisted flag, which defaults to true.
 */
package com.daldato.shared.services

data class CognitiveOutput(val text: String, val assisted: Boolean = true)
