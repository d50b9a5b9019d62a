/*
 * Fixes the order of the profile stage's fields, ending with CONTINUE.
 */
@file:JvmName("OnboardingControllerKt")

package com.daldato.ui.onboarding

val PROFILE_FIELD_ORDER: List<ProfileField> = listOf(
    ProfileField.PHOTO,
    ProfileField.DISPLAY_NAME,
    ProfileField.MY_THOUGHT,
    ProfileField.LANGUAGE,
    ProfileField.CONTINUE,
)
