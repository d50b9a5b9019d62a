package com.daldato.ui.settings

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.services.CommunicationRuntime
import kotlinx.coroutines.flow.Flow

/**
 * The device-linking section over the runtime's DeviceLinkExchange, read on each call because the
 * runtime replaces it whenever its session restarts; with no open session every step fails.
 */
internal class RuntimeDeviceLinking(private val runtime: CommunicationRuntime) : DeviceLinkingUi {
    /**
     * A getter, so every call reads the runtime's current exchange rather than one captured before
     * a session restart.
     */
    private val links get() = runtime.deviceLinks

    override val changes: Flow<Long> = runtime.revision
    /**
     * Null, not an empty list, when there is no session or the candidates call fails.
     */
    override suspend fun candidates(): List<DeviceId>? = links?.candidates()?.getOrNull()?.map { it.deviceId }
    override fun awaitingCode(): List<DeviceId> = links?.awaitingCode().orEmpty()
    override fun hasRequest(): Boolean = links?.incoming() != null
    override fun approvedCode(): String? = links?.approvedCode()
    override suspend fun invite(device: DeviceId): Boolean = links?.invite(device)?.isSuccess == true
    /**
     * True only when the result succeeds and carries true; a failed result and a false one both
     * give false.
     */
    override suspend fun confirm(device: DeviceId, code: String): Boolean = links?.confirm(device, code)?.getOrNull() == true
    override suspend fun approve(): Boolean = links?.accept()?.isSuccess == true
    override fun decline() { links?.decline() }
}
