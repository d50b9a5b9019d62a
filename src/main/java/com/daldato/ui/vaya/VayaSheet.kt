package com.daldato.ui.vaya

/**
 * NONE means no secondary sheet is open; at most one shows at a time.
 */
private enum class VayaSheet { NONE, PERSONALIZE, MEMORY, MODES }
