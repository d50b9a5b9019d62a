/*
 * Channels a code can be sent through. SharedVerificationAdapter keeps one pending challenge for
 * each.
 */
package com.daldato.ui.onboarding

enum class VerificationChannel { MOBILE, EMAIL }
