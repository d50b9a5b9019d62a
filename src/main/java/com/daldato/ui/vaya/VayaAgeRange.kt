package com.daldato.ui.vaya

/** Age range preference. */
enum class VayaAgeRange {
    /**
     * Order is the declaration order callers iterate for display; ageLabel maps every entry.
     */
    YOUNG_ADULT,
    ADULT,
    MATURE,
    NO_PREFERENCE,
}
