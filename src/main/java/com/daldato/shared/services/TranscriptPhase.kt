/*
 * Enumerates five transcript phases; the enum itself enforces no transition order between them.
 */
package com.daldato.shared.services

enum class TranscriptPhase { OFF, ASKED_BY_ME, ASKED_BY_PEER, ACTIVE, UNAVAILABLE }
