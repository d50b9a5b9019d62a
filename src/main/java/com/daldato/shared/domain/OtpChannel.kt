/*
 * Lists the two delivery routes for a one-time code, serialized by constant name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class OtpChannel {
    MOBILE,
    EMAIL,
}
