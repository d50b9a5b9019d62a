/*
 * Pairs a region with its calling code; label yields, e.g., "IN +91".
 */
package com.daldato.ui.onboarding

data class DialCode(
    val region: String,
    val code: String,
) {
    val label: String get() = "$region +$code"
}
