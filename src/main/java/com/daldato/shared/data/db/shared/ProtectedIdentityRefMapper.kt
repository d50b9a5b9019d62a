/*
 * Builds a Protected_identity_refs value from id, purpose, generation and status, forwarding them
 * unchanged. Its parameter types match IdentityRefRowMapper's mapper, so it can be passed as that
 * argument.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Protected_identity_refs


internal object ProtectedIdentityRefMapper : Function4<@ParameterName(name = "id") Long, @ParameterName(name = "purpose") String, @ParameterName(name = "generation") Long, @ParameterName(name = "status") String, Protected_identity_refs> {
  override fun invoke(
    id: Long,
    purpose: String,
    generation: Long,
    status: String
  ): Protected_identity_refs = Protected_identity_refs(
    id,
    purpose,
    generation,
    status
  )
}
