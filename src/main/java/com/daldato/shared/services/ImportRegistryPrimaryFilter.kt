/*
 * Predicate for removeAll that matches registry entries whose device belongs to the same user as
 * the given primary.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device

internal class ImportRegistryPrimaryFilter(
  private val primary: Device
) : (Map.Entry<String, Device>) -> Boolean {
  override fun invoke(entry: Map.Entry<String, Device>): Boolean =
    entry.value.userId == primary.userId
}
