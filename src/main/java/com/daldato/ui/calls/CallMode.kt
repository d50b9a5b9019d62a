/*
 * Three call kinds: SAATVA audio, SAATVA video and mobile network.
 */
package com.daldato.ui.calls

enum class CallMode { SAATVA_AUDIO, SAATVA_VIDEO, MOBILE }
