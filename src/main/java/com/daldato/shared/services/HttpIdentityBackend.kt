package com.daldato.shared.services

/**
 * 45_000 ms is forty-five seconds.
 */
const val MODEL_TIMEOUT_MS = 45_000L
