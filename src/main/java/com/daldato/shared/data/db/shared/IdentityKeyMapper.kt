/*
 * Builds an Identity_keys value from a purpose and raw key bytes. Its types fit
 * LegacyIdentityRowMapper's mapper argument.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Identity_keys


internal object IdentityKeyMapper : Function2<@ParameterName(name = "purpose") String, @ParameterName(name = "key_material") ByteArray, Identity_keys> {
  override fun invoke(purpose: String, key_material: ByteArray): Identity_keys = Identity_keys(
    purpose,
    key_material
  )
}
