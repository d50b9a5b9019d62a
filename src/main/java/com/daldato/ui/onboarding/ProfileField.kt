/*
 * Names the profile-stage entries that PROFILE_FIELD_ORDER arranges into order.
 */
package com.daldato.ui.onboarding

enum class ProfileField {
    PHOTO,
    DISPLAY_NAME,
    MY_THOUGHT,
    LANGUAGE,
    CONTINUE,
}
