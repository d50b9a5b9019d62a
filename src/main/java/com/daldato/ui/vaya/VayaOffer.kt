/*
 * Describes an offer as a day pass or subscription, with optional price text.
 */
package com.daldato.ui.vaya

data class VayaOffer(val kind: Kind, val priceText: String?) {
    enum class Kind { DAY_PASS, SUBSCRIPTION }
}
