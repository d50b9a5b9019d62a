package com.daldato.ui.calls

/** What pressing a call button should do. */
enum class DialIntent {
    /** Open the chat. */
    MESSAGE,
    /** Place an in-app voice call. */
    APP_AUDIO,
    /** Place an in-app video call. */
    APP_VIDEO,
}
