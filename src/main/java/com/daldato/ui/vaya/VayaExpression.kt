/*
 * Three expression levels; expressionLabel shows BALANCED with the shared vaya_balanced string.
 */
package com.daldato.ui.vaya

enum class VayaExpression { LOW, BALANCED, HIGH }
