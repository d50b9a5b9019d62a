/*
 * Stands in for Windows when the development build runs elsewhere: DevelopmentCommunication keeps its
 * secrets through DPAPI (WindowsSecureStorage), which exists on Windows only, so this start hands it
 * the AesGcmFileStorage stand-in and then runs the program's own start, com.daldato.ui.main().
 */
package com.daldato.stubs

import com.daldato.ui.onboarding.DevelopmentCommunication

fun main() {
    DevelopmentCommunication.secureStorage = ::AesGcmFileStorage
    com.daldato.ui.main()
}
