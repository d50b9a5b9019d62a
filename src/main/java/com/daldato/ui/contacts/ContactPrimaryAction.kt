package com.daldato.ui.contacts

/** The primary action offered for a contact. */
enum class ContactPrimaryAction { MESSAGE, AUDIO, VIDEO, INVITE }
