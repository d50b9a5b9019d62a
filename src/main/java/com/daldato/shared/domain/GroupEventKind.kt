package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** The kinds of group lifecycle events. */
@Serializable
enum class GroupEventKind {
    /**
     * Bulk and whole-group kinds; the single-member changes and device-set changes have their own
     * entries below.
     */
    CREATED,
    MEMBERS_CHANGED,
    ROLES_CHANGED,
    RENAMED,
    PHOTO_CHANGED,
    LEFT,
    /** A single-member change: a member was added. */
    MEMBER_ADDED,
    /** A single-member change: the target left or was removed. */
    MEMBER_REMOVED,
    /** A member's device set changed while the membership stayed the same. */
    DEVICES_CHANGED,
}
