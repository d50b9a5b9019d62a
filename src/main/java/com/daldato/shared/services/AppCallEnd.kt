/*
 * Reasons a call ended, held in the nullable AppCall.end field.
 */
package com.daldato.shared.services

enum class AppCallEnd {
  COMPLETED,
  DECLINED,
  NO_ANSWER,
  CANCELLED,
  MISSED,
  UNAVAILABLE,
  FAILED,
  BUSY,
}
