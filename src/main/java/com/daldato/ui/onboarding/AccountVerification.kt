/*
 * Defines an enum of account verification states, with VERIFIED as its only constant.
 */
package com.daldato.ui.onboarding

enum class AccountVerification { VERIFIED }
