/*
 * Pairs a purpose label with raw key bytes; toString prints those bytes through contentToString.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

data class Identity_keys(
  val purpose: String,
  val key_material: ByteArray,
) {
  override fun toString(): String = """
  |Identity_keys [
  |  purpose: $purpose
  |  key_material: ${key_material.contentToString()}
  |]
  """.trimMargin()
}
