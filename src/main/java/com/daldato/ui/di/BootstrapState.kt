/*
 * Startup progress: still initializing, ready with a built container, or failed with a message.
 */
package com.daldato.ui.di

sealed interface BootstrapState {
    data object Initializing : BootstrapState
    data class Ready(val container: AppContainer) : BootstrapState
    data class Error(val message: String) : BootstrapState
}
