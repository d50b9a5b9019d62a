package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Supplies the event vector. */
object AppIconEvent : () -> ImageVector by { SaatvaIcons.Event }
