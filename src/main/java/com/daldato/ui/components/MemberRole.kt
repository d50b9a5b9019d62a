package com.daldato.ui.components

/** Роли участника. */
enum class MemberRole { OWNER, ADMIN, MODERATOR, MEMBER }
