package com.daldato.ui.di

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the [AppContainer] off the main thread and drives the splash /
 * error / ready screens through [state].
 */
class AppBootstrap(
    private val openContainer: () -> AppContainer = { AppContainer.openDefault() },
) {
    var state: BootstrapState by mutableStateOf<BootstrapState>(BootstrapState.Initializing)
        private set

    /** Number of times [start] has begun opening a container. */
    var attempts: Int = 0
        private set

    /** Opens the container. Does nothing once Ready. */
    suspend fun start() {
        // Once Ready, calling again is a no-op; after Error, a call retries.
        if (state is BootstrapState.Ready) return
        // Counts every open attempt, including retries after Error.
        attempts++
        state = BootstrapState.Initializing
        try {
            // Open the container on the IO dispatcher, not the caller's thread.
            state = BootstrapState.Ready(withContext(Dispatchers.IO) { openContainer() })
        } catch (cause: Throwable) {
            // Coroutine cancellation propagates instead of being shown as an error screen.
            if (cause is CancellationException) throw cause
            System.err.println("DaldaTo start-up failed: $cause")
            cause.printStackTrace()
            state = BootstrapState.Error(cause.message ?: cause.toString())
        }
    }

    /** Shuts down the container if one is ready. */
    fun shutdown() = state.let { if (it is BootstrapState.Ready) it.container.shutdown() }

    /**
     * Switches the active account profile: the current container shuts down,
     * [slot] is activated (or, with [slot] == null, a new profile is created
     * and activated) and the container is opened again via [start]. A [slot]
     * without a signed-in profile is ignored. Any failure lands on
     * [BootstrapState.Error].
     */
    suspend fun switchAccount(slot: String?) {
        val ready = state as? BootstrapState.Ready ?: return
        val directory = ready.container.accountDirectory ?: return
        // An unknown or signed-out slot returns before shutdown, so the current container keeps
        // running.
        if (slot != null && directory.profiles().none { it.slot == slot && it.userId != null }) return
        ready.container.shutdown()
        // Initializing must replace Ready before start() runs, or its Ready guard would return
        // early and leave the shut-down container in place.
        state = BootstrapState.Initializing
        try {
            if (slot == null) directory.createAndActivate() else directory.activate(slot)
            start()
        } catch (e: Exception) {
            state = BootstrapState.Error("Account switch could not be completed")
        }
    }
}
