/*
 * A no-argument callback that marks the shared session's intro as done, for code that only accepts
 * a plain function.
 */
package com.daldato.ui.vaya

internal object VayaConversationIntroDone : () -> Unit {
    override fun invoke() {
        VayaSession.introDone = true
    }
}
