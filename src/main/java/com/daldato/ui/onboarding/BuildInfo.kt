package com.daldato.ui.onboarding

/**
 * Facts about this artifact: whether it is a development build, and its
 * version name.
 */
data class BuildInfo(
    val isDevelopmentBuild: Boolean,
    /** `versionName` when one was supplied, else null. */
    val versionName: String? = null,
)
