/*
 * Enumerates the Vaya sheets that can be shown, with NONE meaning none is open.
 */
package com.daldato.ui.vaya

internal enum class VayaSheet { NONE, PERSONALIZE, MEMORY, MODES }
