package com.daldato.ui.vaya

/**
 * How Vaya relates to you — the warmth/closeness axis of her personalization.
 */
enum class VayaRelationship { CLOSE_FRIEND, LISTENER, THOUGHT_PARTNER, MENTOR, MOTIVATOR }
