/*
 * Lifecycle stages of an AppCall, with ringing split by call direction.
 */
package com.daldato.shared.services

enum class AppCallPhase {
  RINGING_OUT,
  RINGING_IN,
  CONNECTING,
  CONNECTED,
  ENDED,
}
