/*
 * Holds a fixed list of region dial codes, with the first entry serving as the default.
 */
package com.daldato.ui.onboarding

object DialCodes {
    /**
     * Order matters because default reads the first element. US and CA share "1", so a code alone
     * does not identify a region.
     */
    val all: List<DialCode> = listOf(
        DialCode("IN", "91"),
        DialCode("US", "1"),
        DialCode("CA", "1"),
        DialCode("GB", "44"),
        DialCode("AE", "971"),
        DialCode("SA", "966"),
        DialCode("QA", "974"),
        DialCode("KW", "965"),
        DialCode("OM", "968"),
        DialCode("BH", "973"),
        DialCode("SG", "65"),
        DialCode("MY", "60"),
        DialCode("AU", "61"),
        DialCode("NZ", "64"),
        DialCode("DE", "49"),
        DialCode("FR", "33"),
        DialCode("NL", "31"),
        DialCode("IE", "353"),
        DialCode("BD", "880"),
        DialCode("NP", "977"),
        DialCode("LK", "94"),
        DialCode("PK", "92"),
        DialCode("BT", "975"),
        DialCode("MV", "960"),
    )

    /**
     * The list is non-empty, so first() cannot throw here. The result is IN +91.
     */
    val default: DialCode get() = all.first()
}
