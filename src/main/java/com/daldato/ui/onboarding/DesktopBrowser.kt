package com.daldato.ui.onboarding

import java.awt.Desktop
import java.net.URI
import java.util.Locale

/**
 * Opens URLs in the default browser on desktop platforms.
 *
 * Tries [Desktop.browse] first, then a Windows-specific fallback chain:
 * `cmd /c start` → `rundll32 url.dll` → PowerShell `Start-Process`.
 * If every attempt fails, throws [IllegalStateException].
 */
object DesktopBrowser {
    private const val OS_WINDOWS = "windows"

    /**
     * Non-Windows systems have no fallback, so an unsupported or failed browse throws there.
     */
    fun open(uri: URI) {
        val urlString = uri.toString()

        // Skipped when BROWSE is unsupported, going straight to the fallbacks.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(uri)
                return  // Success — no further fallbacks needed
            } catch (browseException: Exception) {
                // The failure is logged, not rethrown, so the fallbacks still run.
                System.err.println("DaldaTo Desktop auth: Desktop.browse() failed: ${browseException.javaClass.simpleName}: ${browseException.message}")
            }
        }

        // Platform-specific fallback
        if (System.getProperty("os.name").lowercase(Locale.ROOT).startsWith(OS_WINDOWS)) {
            // Windows fallbacks, in order:
            // 1. cmd /c start
            // 2. rundll32 url.dll,FileProtocolHandler
            // 3. PowerShell Start-Process
            // If all fail, fall through to the error below.
            try {
                // The empty argument fills start's window-title slot, so a quoted URL is not taken
                // as the title.
                Runtime.getRuntime().exec(arrayOf("cmd", "/c", "start", "\"\"", "\"$urlString\""))
                // exec succeeds once the process launches, even if the URL never opens, so later
                // fallbacks are not tried.
                return
            } catch (cmdException: Exception) {
                System.err.println("DaldaTo Desktop auth: cmd start failed: ${cmdException.javaClass.simpleName}: ${cmdException.message}")
                try {
                    Runtime.getRuntime().exec(arrayOf("rundll32.exe", "url.dll,FileProtocolHandler", urlString))
                    return
                } catch (rundllException: Exception) {
                    System.err.println("DaldaTo Desktop auth: rundll32 failed: ${rundllException.javaClass.simpleName}: ${rundllException.message}")
                    try {
                        // PowerShell: the URL is passed quoted
                        Runtime.getRuntime().exec(arrayOf("powershell", "-Command", "Start-Process", "\"$urlString\""))
                        return
                    } catch (powershellException: Exception) {
                        System.err.println("DaldaTo Desktop auth: PowerShell Start-Process failed: ${powershellException.javaClass.simpleName}: ${powershellException.message}")
                    }
                }
            }
        }
        // Nothing worked
        throw IllegalStateException("Failed to open browser for URL: $urlString")
    }
}
