/*
 * Bundles what one call control needs to render and respond to clicks; the sublabel defaults to
 * none.
 */
package com.daldato.ui.calling

import com.daldato.ui.icons.AppIcon

internal class ControlSpec(
    val icon: AppIcon,
    val label: String,
    val active: Boolean,
    val supported: Boolean,
    val unavailableReason: String,
    val onClick: () -> Unit,
    val sublabel: String? = null,
)
