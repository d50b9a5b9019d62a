package com.daldato.ui.vaya

/**
 * How Vaya carries itself — her manner, not her words. Orthogonal to
 * [VayaRelationship]: relationship answers "who is she to you", personality
 * answers "how would she put it".
 */
enum class VayaPersonality { WARM, WITTY, CALM, THOUGHTFUL }
