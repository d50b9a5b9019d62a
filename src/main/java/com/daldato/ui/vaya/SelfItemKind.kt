/*
 * Lists the content kinds a self-chat item or attachment can have.
 */
package com.daldato.ui.vaya

enum class SelfItemKind { TEXT, LINK, PHOTO, MEDIA, DOCUMENT, VOICE }
