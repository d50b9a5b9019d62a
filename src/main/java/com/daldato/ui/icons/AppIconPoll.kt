package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Supplies the poll vector. */
object AppIconPoll : () -> ImageVector by { SaatvaIcons.Poll }
