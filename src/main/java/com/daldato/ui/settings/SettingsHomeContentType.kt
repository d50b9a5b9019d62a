/*
 * Looks up the section at an index and returns contentType's value for it.
 */
package com.daldato.ui.settings

class SettingsHomeContentType(
  private val contentType: (SettingsSection) -> Any?,
  private val items: List<SettingsSection>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
