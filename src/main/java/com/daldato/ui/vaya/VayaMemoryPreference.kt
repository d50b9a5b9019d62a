/*
 * Three memory settings; a VayaPersona defaults to ASK_FIRST.
 */
package com.daldato.ui.vaya

enum class VayaMemoryPreference { REMEMBER, ASK_FIRST, OFF }
