/*
 * Suspending contract that turns a desktop OIDC grant into a string.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DesktopOidcGrant

interface DesktopOidcCodeExchanger {
    suspend fun exchange(grant: DesktopOidcGrant): String
}
