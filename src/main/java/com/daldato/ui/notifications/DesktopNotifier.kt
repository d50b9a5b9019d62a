/*
 * Shows desktop notifications through one shared system tray icon, created on first use. Clicking
 * the icon, and every incoming call, calls bringToFront. Clearing does nothing here, and close
 * removes the icon so the next notification creates it again.
 */
package com.daldato.ui.notifications

import com.daldato.shared.domain.ConversationId
import com.daldato.ui.localization.Strings
import java.awt.SystemTray
import java.awt.TrayIcon
import javax.imageio.ImageIO

class DesktopNotifier(private val bringToFront: () -> Unit) : PlatformNotifier {
    private var icon: TrayIcon? = null

    @Synchronized
    private fun tray(): TrayIcon? = icon ?: run {
        if (!SystemTray.isSupported()) return null
        runCatching {
            val image = ImageIO.read(checkNotNull(javaClass.classLoader.getResource("brand/daldato_symbol.png")))
            TrayIcon(image, "DaldaTo").apply {
                isImageAutoSize = true
                addActionListener { bringToFront() }
                SystemTray.getSystemTray().add(this)
            }.also { icon = it }
        }.getOrNull()
    }

    override fun message(conversation: ConversationId, title: String, body: String) {
        tray()?.displayMessage(title, body, TrayIcon.MessageType.NONE)
    }

    override fun clearMessages(conversation: ConversationId) = Unit

    override fun incomingCall(room: String, caller: String, video: Boolean) {
        tray()?.displayMessage(caller, if (video) Strings.notification_incoming_video_call else Strings.notification_incoming_call, TrayIcon.MessageType.INFO)
        bringToFront()
    }

    override fun clearCall(room: String) = Unit

    @Synchronized
    fun close() {
        icon?.let { value -> runCatching { SystemTray.getSystemTray().remove(value) } }
        icon = null
    }
}
