/*
 * Resolves raster slot names to PNG painters on the desktop, checking each name against a fixed
 * set before any resource load. When painter returns null for a name, SaatvaIcon falls back to
 * drawing the icon's vector.
 */
package com.daldato.ui.icons

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

/**
 * Desktop raster loader. Known slot names load from the classpath resource icons/<slot>.png.
 */
object DesktopRasterIcons : RasterIconLoader {
    /**
     * A name missing from this set returns null even if a matching PNG is on the classpath, so a
     * new icon needs both its file and its name here.
     */
    private val known: Set<String> = setOf(
        "msg_delivered", "msg_read", "msg_sent", "accessibility", "archive", "assistant", "attachment", "backup_sync", "backup_upload", "block", "call", "camera", "chat", "cloud", "community", "contact_add", "contact_remove", "contacts", "delete", "devices", "document", "download", "error", "file_audio", "file_document", "file_image", "file_video", "forward", "gallery", "group", "help", "info", "info_neutral", "language", "link", "lock", "member_add", "members", "more", "mute", "notifications", "person", "pin", "privacy", "react", "record", "reply", "search", "secure_link", "security", "send", "settings", "speaker", "star", "status_away", "status_busy", "status_delivered", "status_offline", "status_online", "status_pending", "status_read", "summarize", "theme_dark", "theme_light", "transcript", "translate", "verified", "video", "video_box", "voice", "waveform",
    )

    /**
     * For example, "pin" loads icons/pin.png, while "foo" returns null. The function is composable
     * because painterResource is.
     */
    @Composable
    override fun painter(name: String): Painter? =
        if (name in known) painterResource("icons/$name.png") else null
}
