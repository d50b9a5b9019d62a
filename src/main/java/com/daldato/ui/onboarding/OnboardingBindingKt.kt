/*
 * Provides the onboarding binding to Compose through a composition local and converts between UI
 * languages and account language codes. toAccountLanguage maps each AppLanguage to its plain code.
 * toAppLanguage folds both a plain code and its _ENG variant into the same AppLanguage, so a round
 * trip can change the code. languageStatus grades a language's translation by comparing its string
 * count with the English count.
 */
@file:JvmName("OnboardingBindingKt")

package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.LanguageCode
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.StringTables
import com.daldato.ui.localization.Strings

/**
 * Reads yield null unless a provider higher in the composition supplies a binding, so consumers
 * must handle the missing case.
 */
val LocalOnboardingBinding = staticCompositionLocalOf<OnboardingBinding?> { null }

/**
 * The when has no else, so adding an AppLanguage value will not compile until it is mapped here.
 */
fun AppLanguage.toAccountLanguage(): LanguageCode {
    return when (this) {
        AppLanguage.ENGLISH -> LanguageCode.ENG
        AppLanguage.HINDI -> LanguageCode.HIN
        AppLanguage.BENGALI -> LanguageCode.BEN
        AppLanguage.TELUGU -> LanguageCode.TEL
        AppLanguage.MARATHI -> LanguageCode.MAR
        AppLanguage.TAMIL -> LanguageCode.TAM
        AppLanguage.GUJARATI -> LanguageCode.GUJ
        AppLanguage.URDU -> LanguageCode.URD
        AppLanguage.KANNADA -> LanguageCode.KAN
        AppLanguage.MALAYALAM -> LanguageCode.MAL
        AppLanguage.ODIA -> LanguageCode.ODI
        AppLanguage.PUNJABI -> LanguageCode.PAN
        AppLanguage.ASSAMESE -> LanguageCode.ASM
    }
}

/**
 * The else catches ENG and any other code not listed, so these become English; HIN_ENG becomes
 * HINDI, and toAccountLanguage then gives HIN rather than HIN_ENG.
 */
fun LanguageCode.toAppLanguage(): AppLanguage {
    return when (this) {
        LanguageCode.HIN, LanguageCode.HIN_ENG -> AppLanguage.HINDI
        LanguageCode.BEN, LanguageCode.BEN_ENG -> AppLanguage.BENGALI
        LanguageCode.TEL, LanguageCode.TEL_ENG -> AppLanguage.TELUGU
        LanguageCode.MAR, LanguageCode.MAR_ENG -> AppLanguage.MARATHI
        LanguageCode.TAM, LanguageCode.TAM_ENG -> AppLanguage.TAMIL
        LanguageCode.GUJ, LanguageCode.GUJ_ENG -> AppLanguage.GUJARATI
        LanguageCode.URD, LanguageCode.URD_ENG -> AppLanguage.URDU
        LanguageCode.KAN, LanguageCode.KAN_ENG -> AppLanguage.KANNADA
        LanguageCode.MAL, LanguageCode.MAL_ENG -> AppLanguage.MALAYALAM
        LanguageCode.ODI, LanguageCode.ODI_ENG -> AppLanguage.ODIA
        LanguageCode.PAN, LanguageCode.PAN_ENG -> AppLanguage.PUNJABI
        LanguageCode.ASM, LanguageCode.ASM_ENG -> AppLanguage.ASSAMESE
        else -> AppLanguage.ENGLISH
    }
}

/** How far the UI is translated into this language, for the language picker. */
fun AppLanguage.languageStatus(): String {
    if (this == AppLanguage.ENGLISH) return Strings.lang_status_complete
    // A language with no table entries counts as pending, one with fewer entries than English
    // counts as partial, and one with at least as many counts as complete.
    val count = StringTables.count(this)
    return when {
        count == 0 -> Strings.lang_status_pending
        count >= StringTables.englishCount -> Strings.lang_status_complete
        else -> Strings.lang_status_partial
    }
}
