/*
 * Network quality levels declared from best to worst, with UNKNOWN last.
 */
package com.daldato.ui.calling

enum class NetworkQuality { EXCELLENT, GOOD, FAIR, POOR, UNKNOWN }
