/*
 * Returns key's value for the section stored at the given index.
 */
package com.daldato.ui.settings

class SettingsHomeKey(
  private val key: (SettingsSection) -> Any,
  private val items: List<SettingsSection>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
