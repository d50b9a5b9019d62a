/*
 * Holds the shared limit of four video participants for calling code.
 */
package com.daldato.ui.calling

const val MAX_VIDEO_PARTICIPANTS = 4
