/*
 * Lists six modes, TALK through ASK, in declaration order.
 */
package com.daldato.ui.vaya

enum class VayaMode { TALK, LISTEN, THINK, ADVICE, CHEER, ASK }
