package com.daldato.ui.localization

import kotlin.text.substringBefore

/**
 * The languages the app can be shown in; English is the base and fallback.
 *
 * [tag] is the BCP-47 language tag; [nativeName] is the self-named label shown in the picker;
 * [isRtl] flips layout to right-to-left for Urdu.
 */
enum class AppLanguage(val tag: String, val nativeName: String, val isRtl: Boolean = false) {
    /**
     * ENGLISH is listed first, so a picker built from entries shows it at the top.
     */
    ENGLISH("en", "English"),
    HINDI("hi", "हिन्दी"),
    BENGALI("bn", "বাংলা"),
    TELUGU("te", "తెలుగు"),
    MARATHI("mr", "मराठी"),
    TAMIL("ta", "தமிழ்"),
    GUJARATI("gu", "ગુજરાતી"),
    URDU("ur", "اردو", isRtl = true),
    KANNADA("kn", "ಕನ್ನಡ"),
    MALAYALAM("ml", "മലയാളം"),
    ODIA("or", "ଓଡ଼ିଆ"),
    PUNJABI("pa", "ਪੰਜਾਬੀ"),
    ASSAMESE("as", "অসমীয়া");

    companion object {
        /** Resolve from a stored/device language tag (e.g. "hi" or "en-IN"); falls back to English. */
        fun fromTag(tag: String?): AppLanguage {
            // Only the primary subtag is compared, so "en-IN" and "pa_Arab" reduce to "en" and
            // "pa"; a null tag returns English before any lookup.
            val base = tag?.substringBefore('-')?.substringBefore('_') ?: return ENGLISH
            // Matching ignores case, so "HI" resolves to Hindi; an unknown or empty base falls
            // back to English.
            return entries.firstOrNull { it.tag.equals(base, ignoreCase = true) } ?: ENGLISH
        }
    }
}
