/*
 * Three conversation styles; styleLabel shows BALANCED with the same string as
 * VayaExpression.BALANCED.
 */
package com.daldato.ui.vaya

enum class VayaConversationStyle { CASUAL, BALANCED, DEEP }
