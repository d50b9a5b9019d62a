/*
 * Prefixes each auth stage with a fixed tag on standard error.
 */
package com.daldato.ui.onboarding

internal val stageLogger: (String) -> Unit = { stage ->
    System.err.println("DaldaTo Desktop auth: $stage")
}
