package com.daldato.ui.theme

/** The app's colour theme choice; stored as the lowercase name ("system", "light", "dark"). */
enum class ThemeMode { SYSTEM, LIGHT, DARK }

/** Whether [mode] draws dark, given the system's own dark setting. */
fun resolveDark(mode: ThemeMode, systemDark: Boolean): Boolean = when (mode) {
    // Only SYSTEM depends on the device setting; LIGHT and DARK ignore systemDark.
    ThemeMode.SYSTEM -> systemDark
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}
