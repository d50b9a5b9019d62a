package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Accessibility icon — a figure inside a circle. */
internal object AccessibilityIcon : () -> ImageVector {
    /**
     * The figure's limbs are strokes, while the head is a zero-length "h.01" segment in dots. Its
     * round caps draw it as a dot.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Accessibility",
        autoMirror = false,
        strokes = listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M7.5 9.6l4.5 1 4.5-1",
            "M12 10.6v3.6l-2.4 3.6",
            "M12 14.2l2.4 3.6",
        ),
        dots = listOf("M12 7h.01"),
    )
}
