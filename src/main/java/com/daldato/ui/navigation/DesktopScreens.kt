package com.daldato.ui.navigation

import com.daldato.shared.domain.DeviceId
import com.daldato.ui.di.AppContainer
import com.daldato.ui.di.ViewModelFactory
import com.daldato.ui.viewmodel.CallsViewModel
import com.daldato.ui.viewmodel.ChatsViewModel
import com.daldato.ui.viewmodel.ContactsViewModel
import com.daldato.ui.viewmodel.SettingsViewModel

/**
 * Desktop view-models, built once when this holder is constructed so the
 * composition only reads pre-built instances. The calls view-model follows
 * the release runtime's `revision` when a release is present.
 */
internal class DesktopScreens(
    appContainer: AppContainer,
    val deviceId: DeviceId?,
) {
    /**
     * Shared by chats and contacts; calls and settings are built directly with their own
     * parameters.
     */
    private val factory = ViewModelFactory(
        repositories = appContainer.repositories,
        currentDeviceId = deviceId,
        scope = appContainer.backgroundScope,
        secureSender = appContainer.secureSender,
    )
    val chats = factory.create(ChatsViewModel::class.java)
    val contacts = factory.create(ContactsViewModel::class.java)
    /**
     * revision is null when there is no release or runtime, so the view-model must handle a
     * missing revision.
     */
    val calls = CallsViewModel(
        repositories = appContainer.repositories,
        currentDeviceId = deviceId,
        scope = appContainer.backgroundScope,
        changes = appContainer.release?.runtime?.revision,
    )
    /**
     * Settings takes no device id, so it does not depend on whether one is active.
     */
    val settings = SettingsViewModel(
        repositories = appContainer.repositories,
        scope = appContainer.backgroundScope,
        secureSender = appContainer.secureSender,
    )
}
