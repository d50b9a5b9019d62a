/*
 * Builds a Protected_identity_refs row from the four values, matching the mapper signature of
 * SelectAllIdentityRefsCursorMapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Protected_identity_refs

internal object SelectAllIdentityRefsRowFactory : Function4<Long, String, Long, String,
    Protected_identity_refs> {
  override fun invoke(
    id: Long,
    purpose: String,
    generation: Long,
    status: String,
  ): Protected_identity_refs = Protected_identity_refs(id,
      purpose,
      generation,
      status)
}
