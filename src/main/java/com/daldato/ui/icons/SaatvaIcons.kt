/*
 * Defines a fixed set of 24 by 24 vector icons, each described as SVG path-data strings and built
 * by a shared private helper. Each icon is a lazily initialized property, so its ImageVector is
 * built on first read and the same instance is returned afterwards. The helper sorts paths into
 * three groups: thin round-capped outlines, heavier round-capped marks, and solid fills. It adds
 * them to the vector in that order, so later groups paint over earlier ones. All paint is black,
 * which a tint applied when the vector is drawn can replace. The trailing getter properties reuse
 * other icons instead of building new ones.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * A singleton, so every caller shares the same cached vectors; the lazy delegates use the default
 * synchronized mode, so a vector is built at most once even when several threads read it first at
 * the same time.
 */
object SaatvaIcons {

    /**
     * Line width in viewport units for the outline group; the viewport and default size are both
     * 24, so this is 1.75dp at default size and scales with it, for example 3.5dp when drawn at
     * 48dp.
     */
    private const val STROKE = 1.75f
    /**
     * Heavier width for the second group; with round caps a near zero-length segment such as "M12
     * 16.5v.01" renders as a round dot about 2.6 units across, which is how many icons draw their
     * points.
     */
    private const val DOT = 2.6f

    /**
     * Parses each path-data string and adds it with the style of its group, then builds the
     * vector; name gets a "Saatva." prefix, and autoMirror lets the vector flip horizontally in
     * right-to-left layouts.
     */
    private fun build(
        name: String,
        autoMirror: Boolean,
        strokes: List<String>,
        dots: List<String>,
        fills: List<String>,
    ): ImageVector {
        // The viewport equals the default size, so one path unit maps to one dp at default size;
        // path coordinates are expected to stay within 0..24 to remain visible.
        val builder = ImageVector.Builder(
            name = "Saatva.$name",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = autoMirror,
        )
        // Outline paths go first, so anything in the later groups is drawn on top of them; fill is
        // null, so closed shapes here stay hollow.
        strokes.forEach { d ->
            builder.addPath(
                pathData = addPathNodes(d),
                pathFillType = PathFillType.NonZero,
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = STROKE,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // Same style as the outline group except for width; the group holds full shapes too, not
        // only dots, as Block and Account put whole circles and bodies here to make them heavier.
        dots.forEach { d ->
            builder.addPath(
                pathData = addPathNodes(d),
                pathFillType = PathFillType.NonZero,
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = DOT,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // Fill paths have no stroke and are added last, so they cover earlier paths where they
        // overlap; the NonZero rule decides which regions count as inside when subpaths overlap.
        fills.forEach { d ->
            builder.addPath(
                pathData = addPathNodes(d),
                pathFillType = PathFillType.NonZero,
                fill = SolidColor(Color.Black),
            )
        }
        // The built vector is immutable, and the lazy delegate keeps it for every later read.
        return builder.build()
    }

    /**
     * Reading Chats runs build once; autoMirror is true, so the speech bubble's tail flips to the
     * other side in right-to-left layouts.
     */
    val Chats: ImageVector by lazy { build("Chats", true, listOf("M21 15a3 3 0 0 1-3 3H7l-4 4V6a3 3 0 0 1 3-3h12a3 3 0 0 1 3 3z"), emptyList(), emptyList()) }
    val Calls: ImageVector by lazy { build("Calls", false, listOf("M6.2 3.6l-.9 3.4a2 2 0 0 0 .6 2l3.1 3.1a11 11 0 0 0 5.3 5.3l3.1 3.1a2 2 0 0 0 2 .6l3.4-.9a1.8 1.8 0 0 0 1.3-1.7v-3a1.8 1.8 0 0 0-1.3-1.7l-3.4-.9a2 2 0 0 0-1.9.5L12 17.1a8.8 8.8 0 0 1-4.6-4.6l1.6-2.6a2 2 0 0 0 .5-1.9L8.5 3A1.8 1.8 0 0 0 6.8 1.7h-3A1.8 1.8 0 0 0 2 3.5v3A1.8 1.8 0 0 0 3.7 8L7 8.9"), emptyList(), emptyList()) }
    val Contacts: ImageVector by lazy { build("Contacts", false, listOf("M9 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6", "M4 20a5 5 0 0 1 10 0", "M15.5 6.5h6M18.5 3.5v6", "M17 14.5a3.4 3.4 0 1 1 0 6.5"), emptyList(), emptyList()) }
    /**
     * Mixes two groups: the connecting lines use the 1.75 width and the three circles of radius
     * 2.35 in the second list use the heavier 2.6 width.
     */
    val Settings: ImageVector by lazy { build("Settings", false, listOf("M17.5 4.5l-1.95 3.38M6.45 15.12l-1.95 3.38", "M12 21v-8.62M20.55 6.62L13.5 10.69M10.5 10.69L3.45 6.62M10.5 13.31L3.45 17.38", "M6.5 10.35l-1.95-3.38", "M17.5 19.5l-1.95-3.38M11 15.31l-7.05 4.07M13 15.31l7.05 4.07"), listOf("M12 2.2a2.35 2.35 0 1 0 0 4.7 2.35 2.35 0 0 0 0-4.7", "M6.85 12a2.35 2.35 0 1 0 0 4.7 2.35 2.35 0 0 0 0-4.7", "M12 15a2.35 2.35 0 1 0 0 4.7 2.35 2.35 0 0 0 0-4.7"), emptyList()) }

    /**
     * The head circle goes through the heavier group, while the body is a closed arc ending in "z"
     * that is filled solid and painted after the head.
     */
    val Person: ImageVector by lazy { build("Person", false, listOf(), listOf("M12 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6"), listOf("M20 21a8 8 0 0 0-16 0z")) }
    val PersonAdd: ImageVector by lazy { build("PersonAdd", false, listOf("M16.5 10.5a2.7 2.7 0 1 0 0-5.4 2.7 2.7 0 0 0 0 5.4", "M3.5 20a4.4 4.4 0 0 1 8.8 0", "M16.5 13.7v5M19 16.2h-5"), emptyList(), emptyList()) }
    val Group: ImageVector by lazy { build("Group", false, listOf("M10 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6", "M4 19a6 6 0 0 1 12 0", "M17 10.5a2.4 2.4 0 1 0 0-4.8", "M21 18.6a4.8 4.8 0 0 0-4.1-4.7"), emptyList(), emptyList()) }
    val GroupAdd: ImageVector by lazy { build("GroupAdd", false, listOf("M8 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6", "M2 19a6 6 0 0 1 12 0", "M16.5 6.5v4M14.4 8.6h4.2"), emptyList(), emptyList()) }
    val Community: ImageVector by lazy { build("Community", false, listOf("M11 10a2.3 2.3 0 1 0 0-4.6 2.3 2.3 0 0 0 0 4.6", "M5 15a4.6 4.6 0 0 1 9.2 0", "M4.5 8.5a2 2 0 1 1 0-4h2", "M7.5 17.5a2 2 0 1 1-1.6 3.2", "M16 6h4M18 4v4"), emptyList(), emptyList()) }
    val Assistant: ImageVector by lazy { build("Assistant", false, listOf("M12 2.6l1.6 3.8 3.8 1.6-3.8 1.6L12 13.4 10.4 9.6 6.6 8 10.4 6.4z"), emptyList(), emptyList()) }

    val Search: ImageVector by lazy { build("Search", false, listOf("M4 11a7 7 0 1 1 14 0 7 7 0 0 1-14 0", "M16.9 16.9l4 4"), emptyList(), emptyList()) }
    val Mic: ImageVector by lazy { build("Mic", false, listOf("M9 15a3 3 0 0 0 3-3V7a3 3 0 0 0-6 0v5a3 3 0 0 0 3 3", "M5.5 11a3.5 3.5 0 0 0 7 0", "M9 18.5v3"), emptyList(), emptyList()) }
    val MicOff: ImageVector by lazy { build("MicOff", false, listOf("M4.3 4.3l15.4 15.4", "M9 9v2a3 3 0 0 0 4.4 2.7", "M15 10V7a3 3 0 0 0-5.7-1.3M5.5 11a3.5 3.5 0 0 0 1.7 3M9 18.5v3"), emptyList(), emptyList()) }
    val Video: ImageVector by lazy { build("Video", false, listOf("M3.5 8v8a2 2 0 0 0 2 2h8a2 2 0 0 0 2-2v-2.1l3.3 2.2V7.9l-3.3 2.2V8a2 2 0 0 0-2-2h-8a2 2 0 0 0-2 2z"), emptyList(), emptyList()) }
    val VideoOff: ImageVector by lazy { build("VideoOff", false, listOf("M4 4l16 16", "M3.5 8v8a2 2 0 0 0 2 2h9", "M15.5 6H18a2 2 0 0 1 2 2v2.1l3.3-2.2V7.9L17 10.1v.9M17.5 16l-7.5-7.5"), emptyList(), emptyList()) }
    val Camera: ImageVector by lazy { build("Camera", false, listOf("M3.5 8a2 2 0 0 1 2-2h1.5l1.5-2h4l1.5 2h1.5a2 2 0 0 1 2 2v8a2 2 0 0 1-2 2h-10a2 2 0 0 1-2-2zM12 17a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7"), emptyList(), emptyList()) }
    val SwitchCamera: ImageVector by lazy { build("SwitchCamera", false, listOf("M20 12a8 8 0 0 1-13.7 5.7", "M4 12a8 8 0 0 1 13.7-5.7M20 5v5h-5M4 19v-5h5"), emptyList(), emptyList()) }
    val Gallery: ImageVector by lazy { build("Gallery", false, listOf("M15 6.5v8.38a3.5 3.5 0 1 1-1.5-2.87V9.03l-5.5 1.42v6.88a3.5 3.5 0 1 1-1.5-2.87V7.87z"), emptyList(), emptyList()) }
    val ImageBroken: ImageVector by lazy { build("ImageBroken", false, listOf("M4.5 5.5h15a1.5 1.5 0 0 1 1.5 1.5v10a1.5 1.5 0 0 1-1.5 1.5h-15A1.5 1.5 0 0 1 3 17V7a1.5 1.5 0 0 1 1.5-1.5M3 15.5l5.5-5.5 9 9M16 13l1.5-1.5L20.5 14", "M4 20L20 4"), emptyList(), emptyList()) }
    val Attachment: ImageVector by lazy { build("Attachment", false, listOf("M7 11.5v5.75a3 3 0 0 0 6 0V9.05a6.5 6.5 0 0 0-13 0V16a4 4 0 0 0 8 0v-7.5"), emptyList(), emptyList()) }
    val Document: ImageVector by lazy { build("Document", false, listOf("M6 3h12a1 1 0 0 1 1 1v16a1 1 0 0 1-1 1H6a1 1 0 0 1-1-1V4a1 1 0 0 1 1-1zM9 8h6M9 12h6M9 16h6"), emptyList(), emptyList()) }
    /**
     * One of the few icons built with autoMirror true, so the arrow points the other way in
     * right-to-left layouts.
     */
    val Send: ImageVector by lazy { build("Send", true, listOf("M3 12h9M3 12l4 4M3 12l4-4M12 12l9-8-3.7 16-5.4-3.6L12 12"), emptyList(), emptyList()) }
    val Reply: ImageVector by lazy { build("Reply", false, listOf("M9 16H5.5a1.5 1.5 0 0 1-1.5-1.5v-7A1.5 1.5 0 0 1 5.5 6h13A1.5 1.5 0 0 1 20 7.5v7a1.5 1.5 0 0 1-1.5 1.5h-4.4L10 18.6z"), emptyList(), emptyList()) }
    /**
     * The ".01" segments for the eyes sit in the outline group, so they come out as dots 1.75
     * units across, smaller than the 2.6 dots used elsewhere.
     */
    val React: ImageVector by lazy { build("React", false, listOf("M18.5 12A6.5 6.5 0 1 1 5.5 12a6.5 6.5 0 0 1 13 0", "M8.6 10.5h.01M15.41 10.5h.01M8.3 14a5 5 0 0 0 7.4 0"), emptyList(), emptyList()) }
    val Translate: ImageVector by lazy { build("Translate", false, listOf("M3 5h11M9 3v2M11.5 9.5c-.3 1.6-2 2.8-4 2.8s-3.7-1.2-4-2.8M5.5 7l1 3.5", "M13 21l4.5-11.5L22 21M14.5 17.8h5"), emptyList(), emptyList()) }
    val Summarize: ImageVector by lazy { build("Summarize", false, listOf("M7 5h7l3 3v10a1 1 0 0 1-1 1H7a1 1 0 0 1-1-1V6a1 1 0 0 1 1-1z", "M17.5 4l.5 1.3 1.3.5-1.3.5-.5 1.3-.5-1.3-1.3-.5 1.3-.5z"), emptyList(), emptyList()) }
    val Reminder: ImageVector by lazy { build("Reminder", false, listOf("M18 8a6 6 0 0 0-12 0c0 7-3 9-3 9h18s-3-2-3-9M13.7 20a2 2 0 0 1-3.4 0"), emptyList(), emptyList()) }

    val Privacy: ImageVector by lazy { build("Privacy", false, listOf("M22 9s-1-1-5-1-5 1-5 1M9 11.78c-4 0-5 1-5 1M7 16a3 3 0 1 0 0-6 3 3 0 0 0 0 6M17 16a3 3 0 1 0 0-6 3 3 0 0 0 0 6M6.92 16.5C7 17.33 7.9 18 9 18M17.08 16.5c.08.83.98 1.5 2.08 1.5"), emptyList(), emptyList()) }
    val Hidden: ImageVector by lazy { build("Hidden", false, listOf("M2 12s3.5-7 10-7 10 7 10 7M10 15a3 3 0 1 0 0-6 3 3 0 0 0 0 6M22 21L2 3", "M22 9s-1-1-5-1-5 1-5 1M9 11.78c-4 0-5 1-5 1M14.95 8.17c.02.29.05.57.05.83M12.15 13.78a3.06 3.06 0 0 0-4.24-.13M10.38 9.05A4 4 0 0 0 8 12M6.98 10.97l.37.53"), emptyList(), emptyList()) }
    val Security: ImageVector by lazy { build("Security", false, listOf("M4.5 6v5c0 5 3.2 9.6 7.5 11 4.3-1.4 7.5-6 7.5-11V6l-7.5-3z", "M9.2 12.2l2 2 3.8-3.6"), emptyList(), emptyList()) }
    /**
     * The keyhole stem "M12 14.5v3" goes in the heavier group and is drawn over the thin keyhole
     * circle at the same spot.
     */
    val Lock: ImageVector by lazy { build("Lock", false, listOf("M7 11V8.5a5 5 0 0 1 10 0V11M6 11h12a1 1 0 0 1 1 1v8a1 1 0 0 1-1 1H6a1 1 0 0 1-1-1v-8a1 1 0 0 1 1-1z", "M12 15a1 1 0 1 0 0-2 1 1 0 0 0 0 2"), listOf("M12 14.5v3"), emptyList()) }
    val LockOpen: ImageVector by lazy { build("LockOpen", false, listOf("M7 11V8.5a5 5 0 0 1 9.6-2M6 11h13a1 1 0 0 1 1 1v8a1 1 0 0 1-1 1H6a1 1 0 0 1-1-1v-8a1 1 0 0 1 1-1z", "M12 15a1 1 0 1 0 0-2 1 1 0 0 0 0 2"), listOf("M12 14.5v3"), emptyList()) }
    val Device: ImageVector by lazy { build("Device", false, listOf("M3 5a1 1 0 0 1 1-1h5v2H5v9h14V6h-4V4h5a1 1 0 0 1 1 1v10a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1zM3.5 19h17M9.5 21h5"), emptyList(), emptyList()) }
    val Backup: ImageVector by lazy { build("Backup", false, listOf("M5 15a4 4 0 0 1 .5-7.95A6 6 0 0 1 17 9.5 3.5 3.5 0 0 1 18.5 16z", "M12 9.5v7M8 12.5l4-4 4 4M8 18.5h8"), emptyList(), emptyList()) }
    val Record: ImageVector by lazy { build("Record", false, listOf("M6.5 5h11a2 2 0 0 1 2 2v10a2 2 0 0 1-2 2h-11a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2M12 17a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7"), listOf("M12 12v2"), emptyList()) }
    val Transcript: ImageVector by lazy { build("Transcript", false, listOf("M14 3.5v4a1 1 0 0 0 1 1h4", "M19 20.5v-13L14.5 3.5H7a1 1 0 0 0-1 1v16a1 1 0 0 0 1 1h11a1 1 0 0 0 1-1M9 12h7M9 15.5h7M9 19h5"), emptyList(), emptyList()) }
    /**
     * Both the circle and the slash use the heavier group, and the outline list is empty, so the
     * whole icon is drawn at 2.6.
     */
    val Block: ImageVector by lazy { build("Block", false, listOf(), listOf("M12 2a10 10 0 1 0 0 20 10 10 0 0 0 0-20", "M6.8 6.8l10.4 10.4"), emptyList()) }
    val Report: ImageVector by lazy { build("Report", false, listOf("M5 3v19", "M5.25 3.75h12.6l-3.3 4.25 3.3 4.25H5.25z"), emptyList(), emptyList()) }
    /**
     * Three near zero-length segments at x 7, 12 and 17 on y 12, drawn with round caps at the
     * heavier width, give three round dots in a row.
     */
    val More: ImageVector by lazy { build("More", false, listOf(), listOf("M7 12h.01M12 12h.01M17 12h.01"), emptyList()) }
    /**
     * autoMirror is true, so the arrow points toward the start edge in either layout direction.
     */
    val Back: ImageVector by lazy { build("Back", true, listOf("M19.5 12h-15M11.5 5.5L5 12l6.5 6.5"), emptyList(), emptyList()) }
    val Close: ImageVector by lazy { build("Close", false, listOf("M18.5 5.5l-13 13M18.5 18.5l-13-13"), emptyList(), emptyList()) }
    val Compose: ImageVector by lazy { build("Compose", false, listOf("M2.2 14l6.9-6.9 3.8 3.8-6.9 6.9z", "M10.7 5.5l2-2a1.4 1.4 0 0 1 2 2l-2 2"), emptyList(), emptyList()) }
    val Pin: ImageVector by lazy { build("Pin", false, listOf("M5.5 5.5l5 5M18.5 5.5l-5 5M9 9l6 6M12.5 11.5l-4 7L20 5", "M5.5 5.5l13 13"), emptyList(), emptyList()) }
    val Notifications: ImageVector by lazy { build("Notifications", false, listOf("M3.5 5.5c-.3.5-.5 1.8-.5 3M20.5 5.5c.3.5.5 1.8.5 3M17.9 10a2 2 0 1 1 4 0V13l2.4 3.2a1 1 0 0 1-.9 1.6H2a1 1 0 0 1-.9-1.6L3.5 13V10a2 2 0 0 1 4 0V13l1.9 2.6", "M9.5 18.5a2.5 2.5 0 0 0 5 0"), emptyList(), emptyList()) }
    val Mute: ImageVector by lazy { build("Mute", false, listOf("M3.5 5.5c-.3.5-.5 1.8-.5 3M17.9 10a2 2 0 1 1 4 0V13l2.4 3.2a1 1 0 0 1-.9 1.6H2A1 1 0 0 1 1.1 17L3.5 13V10a2 2 0 0 1 4 0M9.5 18.5a2.5 2.5 0 0 0 5 0M2 2l20 20"), emptyList(), emptyList()) }
    val Archive: ImageVector by lazy { build("Archive", false, listOf("M4 4.5A1.5 1.5 0 0 1 5.5 3h13A1.5 1.5 0 0 1 20 4.5v2A1.5 1.5 0 0 1 18.5 8h-13A1.5 1.5 0 0 1 4 6.5zM5.5 8.5l1 11a1 1 0 0 0 1 .9h9a1 1 0 0 0 1-.9l1-11M9 12h6"), emptyList(), emptyList()) }
    val Unarchive: ImageVector by lazy { build("Unarchive", false, listOf("M4 4.5A1.5 1.5 0 0 1 5.5 3h13A1.5 1.5 0 0 1 20 4.5v2A1.5 1.5 0 0 1 18.5 8h-13A1.5 1.5 0 0 1 4 6.5zM5.5 8.5l1 11a1 1 0 0 0 1 .9h9a1 1 0 0 0 1-.9l1-11M12 11.5v6M9.5 14.5l2.5-3 2.5 3"), emptyList(), emptyList()) }
    /**
     * The dial and the start of the hand use the thin width, while the hand's angled tip and the
     * top button use the heavier group on top of them.
     */
    val Timer: ImageVector by lazy { build("Timer", false, listOf("M12 2.2A9.8 9.8 0 1 0 12 22a9.8 9.8 0 0 0 0-19.6M12 5.8v6.8"), listOf("M12 12.6l3.2 2M10 2.5h4"), emptyList()) }

    val Sent: ImageVector by lazy { build("Sent", false, listOf("M5 12.5l4.5 4.5L19 7.5"), emptyList(), emptyList()) }
    val Delivered: ImageVector by lazy { build("Delivered", false, listOf(), listOf("M12 19.5v.01"), listOf("M12 2a10 10 0 1 0 0 20 10 10 0 0 0 0-20M11.2 6.5a.9.9 0 0 1 1.6 0l4.8 9.7a.9.9 0 0 1-.9 1.3H7.3a.9.9 0 0 1-.9-1.3z")) }
    val Sending: ImageVector by lazy { build("Sending", false, listOf("M12 6v6l4 2"), emptyList(), emptyList()) }
    /**
     * A thin circle with the heavier group for the marks: a short bar from y 7 to 11 and a dot at
     * y 16.5.
     */
    val Error: ImageVector by lazy { build("Error", false, listOf("M12 2a10 10 0 1 0 0 20 10 10 0 0 0 0-20"), listOf("M12 16.5v.01", "M12 11V7"), emptyList()) }
    /**
     * The same circle as Error, with the dot and bar swapped: a dot at y 8 and a bar from y 12 to
     * 16.
     */
    val Info: ImageVector by lazy { build("Info", false, listOf("M12 2a10 10 0 1 0 0 20 10 10 0 0 0 0-20"), listOf("M12 8v.01", "M12 12v4"), emptyList()) }
    val Delete: ImageVector by lazy { build("Delete", false, listOf("M4 7h16M9 7V4.5h6V7M5.5 7l1 12.5a1.5 1.5 0 0 0 1.5 1.4h8a1.5 1.5 0 0 0 1.5-1.4L18.5 7M10 11v6M14 11v6"), emptyList(), emptyList()) }
    val Copy: ImageVector by lazy { build("Copy", false, listOf("M4 16V5.5A1.5 1.5 0 0 1 5.5 4H16M9 8h9.5A1.5 1.5 0 0 1 20 9.5v10A1.5 1.5 0 0 1 18.5 21h-9A1.5 1.5 0 0 1 8 19.5v-10A1.5 1.5 0 0 1 9.5 8z"), emptyList(), emptyList()) }
    val CallEnd: ImageVector by lazy { build("CallEnd", false, listOf("M16 14.5l2-2 3.5 2v3.5a2 2 0 0 1-2 2 17 17 0 0 1-16.5-16.5 2 2 0 0 1 2-2H11v3.5l-2 2a12 12 0 0 0 7 7z"), emptyList(), emptyList()) }
    /**
     * The sound waves are outlines, and the speaker body is a filled closed shape added after
     * them.
     */
    val Speaker: ImageVector by lazy { build("Speaker", false, listOf("M14.5 8a3 3 0 0 1 0 4M17 6a6.5 6.5 0 0 1 0 8M19.5 4a10 10 0 0 1 0 12"), emptyList(), listOf("M3 9.5v5h3.5L12 19V5L6.5 9.5z")) }
    val ExpandLess: ImageVector by lazy { build("ExpandLess", false, listOf("M7 15l5-5 5 5"), emptyList(), emptyList()) }
    val ExpandMore: ImageVector by lazy { build("ExpandMore", false, listOf("M17 9l-5 5-5-5"), emptyList(), emptyList()) }
    /**
     * autoMirror is true, so the chevron points toward the end edge, right in left-to-right
     * layouts and left in right-to-left ones.
     */
    val ChevronEnd: ImageVector by lazy { build("ChevronEnd", true, listOf("M9 18l6-6-6-6"), emptyList(), emptyList()) }

    val Star: ImageVector by lazy { build("Star", false, listOf("M12 3.5l2.6 5.3 5.9.9-4.3 4.1 1 5.9L12 17l-5.2 2.8 1-5.9L3.5 9.7l5.9-.9z"), emptyList(), emptyList()) }
    val Globe: ImageVector by lazy { build("Globe", false, listOf("M12 2.5a9.5 9.5 0 1 0 0 19 9.5 9.5 0 0 0 0-19M2.5 12h19M12 2.5c2.8 2.6 4.3 6 4.3 9.5s-1.5 6.9-4.3 9.5M12 2.5C9.2 5.1 7.7 8.5 7.7 12s1.5 6.9 4.3 9.5"), emptyList(), emptyList()) }
    val Poll: ImageVector by lazy { build("Poll", false, listOf("M5 20V11M11 20V5M17 20v-6"), emptyList(), emptyList()) }
    val Event: ImageVector by lazy { build("Event", false, listOf("M3.5 6.5A1.5 1.5 0 0 1 5 5h14a1.5 1.5 0 0 1 1.5 1.5v13A1.5 1.5 0 0 1 19 20H5a1.5 1.5 0 0 1-1.5-1.5zM8 3v4M16 3v4M3.5 10h17M9.5 14l1.8 1.8 3.2-3.6"), emptyList(), emptyList()) }
    val Link: ImageVector by lazy { build("Link", false, listOf("M10 14a4 4 0 0 0 5.7 0l3-3a4 4 0 0 0-5.7-5.7l-1 1M14 10a4 4 0 0 0-5.7 0l-3 3a4 4 0 0 0 5.7 5.7l.9-.9"), emptyList(), emptyList()) }
    val Logout: ImageVector by lazy { build("Logout", false, listOf("M9 20H5a1.5 1.5 0 0 1-1.5-1.5v-13A1.5 1.5 0 0 1 5 4h4M15 12H3M11.5 7.5L16 12l-4.5 4.5M16 12h5"), emptyList(), emptyList()) }
    /**
     * Uses only the fill group: one closed outline plus three small circles, all filled in black
     * under the NonZero rule.
     */
    val Palette: ImageVector by lazy { build("Palette", false, listOf(), emptyList(), listOf("M12 3.5a8.5 8.5 0 0 0 0 17 1.6 1.6 0 0 0 0-3.2A5.8 5.8 0 0 1 6.2 11.5 5.3 5.3 0 0 1 11.5 6.2H13a3.2 3.2 0 0 0 0-6.4zM7.6 11.4a1 1 0 1 0 0 2 1 1 0 0 0 0-2M9.5 7.9a1 1 0 1 0 0 2 1 1 0 0 0 0-2M14.5 7.9a1 1 0 1 0 0 2 1 1 0 0 0 0-2")) }
    val Help: ImageVector by lazy { build("Help", false, listOf("M12 2a10 10 0 1 0 0 20 10 10 0 0 0 0-20M9.4 9a2.8 2.8 0 0 1 5.2 1.4c0 1.9-2.6 2.3-2.6 4.1v.5"), listOf("M12 16.5v.01"), emptyList()) }
    val Storage: ImageVector by lazy { build("Storage", false, listOf("M4 6c0-1.1 3.6-2 8-2s8 .9 8 2M4 6v12c0 1.1 3.6 2 8 2s8-.9 8-2V6M4 12c0 1.1 3.6 2 8 2s8-.9 8-2"), emptyList(), emptyList()) }
    val Account: ImageVector by lazy { build("Account", false, listOf("M12 2a10 10 0 1 0 0 20 10 10 0 0 0 0-20"), listOf("M12 12a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7", "M3.5 20a8.5 8.5 0 0 1 17 0"), emptyList()) }
    val Accessibility: ImageVector by lazy { build("Accessibility", false, listOf("M12 3v18M4 8h16M7.5 8l-1.5 6M9 14.5h6M16.5 8l1.5 6M7.9 20.8l4.1-6.3 4.1 6.3"), listOf("M12 3.4v.01"), emptyList()) }
    val Payments: ImageVector by lazy { build("Payments", false, listOf("M4.5 5.5h15v12h-15z", "M12 9.5a2.6 2.6 0 1 0 0 5.2 2.6 2.6 0 0 0 0-5.2"), emptyList(), emptyList()) }
    /**
     * A filled triangle with no outline; its vertices at x 8 and 18 keep it a little right of
     * centre.
     */
    val Play: ImageVector by lazy { build("Play", false, listOf(), emptyList(), listOf("M8 5.5l10 6.5-10 6.5z")) }
    /**
     * Two filled bars of width 3.5 made from separate closed subpaths in one path string.
     */
    val Pause: ImageVector by lazy { build("Pause", false, listOf(), emptyList(), listOf("M7 5h3.5v14H7zM13.5 5H17v14h-3.5z")) }
    val Download: ImageVector by lazy { build("Download", false, listOf("M12 5v10M8 11.5L12 15.5 16 11.5M5 20h14"), emptyList(), emptyList()) }
    val OpenFull: ImageVector by lazy { build("OpenFull", false, listOf("M4 9.5V4h5.5M20 9.5V4h-5.5M4 14.5V20h5.5M20 14.5V20h-5.5"), emptyList(), emptyList()) }
    val CallOutgoing: ImageVector by lazy { build("CallOutgoing", false, listOf("M7 17L17 7M11 7h6v6M6.5 5h3.6a1.5 1.5 0 0 1 1.4 1l.6 2.2a1.5 1.5 0 0 1-.5 1.5l-1.2 1a9 9 0 0 0 4 4l1-1.2a1.5 1.5 0 0 1 1.5-.5l2.2.6a1.5 1.5 0 0 1 1 1.4v3.6a1.5 1.5 0 0 1-1.5 1.5A14 14 0 0 1 3.5 6.5 1.5 1.5 0 0 1 5 5"), emptyList(), emptyList()) }
    val CallIncoming: ImageVector by lazy { build("CallIncoming", false, listOf("M17 7L7 17M13 17H7v-6M6.5 5h3.6a1.5 1.5 0 0 1 1.4 1l.6 2.2a1.5 1.5 0 0 1-.5 1.5l-1.2 1a9 9 0 0 0 4 4l1-1.2a1.5 1.5 0 0 1 1.5-.5l2.2.6a1.5 1.5 0 0 1 1 1.4v3.6a1.5 1.5 0 0 1-1.5 1.5A14 14 0 0 1 3.5 6.5 1.5 1.5 0 0 1 5 5"), emptyList(), emptyList()) }
    val CallMissed: ImageVector by lazy { build("CallMissed", false, listOf("M17 7L7 17M7 11v6h6M19.5 5.5l-5 5"), emptyList(), emptyList()) }
    val Announcement: ImageVector by lazy { build("Announcement", false, listOf("M3.5 10v4M3.5 10l12-4v12l-12-4v-4zM6.5 14.5l1 3.5a1.3 1.3 0 0 0 1.3 1h1.5l-.8-3M19 8a3 3 0 0 1 0 8"), emptyList(), emptyList()) }

    /**
     * Built without the helper, so autoMirror stays at the Builder default and the width 1.75 is
     * written out; changing STROKE does not affect this icon.
     */
    val Done: ImageVector by lazy {
        ImageVector.Builder(name = "Saatva.Done", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f).apply {
            addPath(pathData = addPathNodes("M4.5 12.5l5 5 10-10"), pathFillType = PathFillType.NonZero, fill = null,
                stroke = SolidColor(Color.Black), strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
        }.build()
    }
    /**
     * Built directly as well: a circle at 1.75 width, then an arc and an arrowhead at 1.7, a width
     * no shared constant covers.
     */
    val Pending: ImageVector by lazy {
        ImageVector.Builder(name = "Saatva.Pending", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f).apply {
            addPath(pathData = addPathNodes("M3 12a9 9 0 1 0 18 0 9 9 0 1 0-18 0"), pathFillType = PathFillType.NonZero, fill = null,
                stroke = SolidColor(Color.Black), strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
            // The arc ends near 14.3,16, just before the arrowhead path that starts at 14.6,17, so
            // the two read as one curved arrow.
            addPath(pathData = addPathNodes("M8.5 14.5C8.3 12.5 10 11 12.2 11c1.6 0 2.8.8 3.3 2.1.4 1.1-.1 2.3-1.2 2.9"), pathFillType = PathFillType.NonZero, fill = null,
                stroke = SolidColor(Color.Black), strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
            addPath(pathData = addPathNodes("M14.6 17l1.35-1.13-1.4-.83"), pathFillType = PathFillType.NonZero, fill = null,
                stroke = SolidColor(Color.Black), strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
        }.build()
    }
    /**
     * Two vertical bars drawn as outlines, unlike Pause, which fills its bars.
     */
    val Hold: ImageVector by lazy { build("Hold", false, listOf("M9 4.5v15M15 4.5v15"), emptyList(), emptyList()) }

    // Plain shapes for the entries that have no drawing of their own yet.
    val Members: ImageVector get() = Group
    /**
     * Each of these getters returns the same object as the icon it names, so reading one first
     * builds that icon. The vector keeps the target's name and settings, so Share yields a vector
     * named "Saatva.Send" with autoMirror on.
     */
    val InfoNeutral: ImageVector get() = Info
    val SecureLink: ImageVector get() = Link
    val Share: ImageVector get() = Send
    val FileDocument: ImageVector get() = Document
    val FileImage: ImageVector get() = Gallery
    val FileVideo: ImageVector get() = Video
    val FileAudio: ImageVector get() = Mic
    val VideoBox: ImageVector get() = Video
    /**
     * Has its own drawing and cache, unlike the aliases above: two opposite arcs with arrowheads
     * at their ends.
     */
    val BackupSync: ImageVector by lazy { build("BackupSync", false, listOf("M5 12a7 7 0 0 1 12.5-4.3M19 12a7 7 0 0 1-12.5 4.3M17.5 4v3.7h-3.7M6.5 20v-3.7h3.7"), emptyList(), emptyList()) }
    val Cloud: ImageVector by lazy { build("Cloud", false, listOf("M6 18a4 4 0 0 1-.5-7.95A6 6 0 0 1 17 9.5 3.5 3.5 0 0 1 17.5 18z"), emptyList(), emptyList()) }
    val ContactRemove: ImageVector by lazy { build("ContactRemove", false, listOf("M9 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6", "M3.5 20a5.5 5.5 0 0 1 11 0", "M15.5 12h6"), emptyList(), emptyList()) }
    /**
     * Two check marks offset by about 4.5 units, each a polyline in one outline path.
     */
    val Read: ImageVector by lazy { build("Read", false, listOf("M2.5 12.5l4.5 4.5 9-9M11 16l1 1 9-9"), emptyList(), emptyList()) }
    val Verified: ImageVector by lazy { build("Verified", false, listOf("M12 2.5a9.5 9.5 0 1 0 0 19 9.5 9.5 0 0 0 0-19", "M8 12.5l3 3 5-6"), emptyList(), emptyList()) }
    /**
     * The status icons share one circle of radius 7 around 12,12; this one fills it, while Away,
     * Busy and Offline draw it as an outline and add marks inside.
     */
    val StatusOnline: ImageVector by lazy { build("StatusOnline", false, listOf(), emptyList(), listOf("M12 5a7 7 0 1 0 0 14 7 7 0 0 0 0-14")) }
    val StatusAway: ImageVector by lazy { build("StatusAway", false, listOf("M12 5a7 7 0 1 0 0 14 7 7 0 0 0 0-14", "M12 8v4l2.5 2"), emptyList(), emptyList()) }
    val StatusBusy: ImageVector by lazy { build("StatusBusy", false, listOf("M12 5a7 7 0 1 0 0 14 7 7 0 0 0 0-14", "M8.5 12h7"), emptyList(), emptyList()) }
    val StatusOffline: ImageVector by lazy { build("StatusOffline", false, listOf("M12 5a7 7 0 1 0 0 14 7 7 0 0 0 0-14"), emptyList(), emptyList()) }
    val ThemeLight: ImageVector by lazy { build("ThemeLight", false, listOf("M12 8a4 4 0 1 0 0 8 4 4 0 0 0 0-8", "M12 2.5v2M12 19.5v2M2.5 12h2M19.5 12h2"), emptyList(), emptyList()) }
    /**
     * A crescent built as a single filled closed curve, with no outline group.
     */
    val ThemeDark: ImageVector by lazy { build("ThemeDark", false, listOf(), emptyList(), listOf("M20 14.5A8.5 8.5 0 1 1 9.5 4a7 7 0 0 0 10.5 10.5z")) }
    val Waveform: ImageVector by lazy { build("Waveform", false, listOf("M4 10v4M8 7v10M12 4v16M16 7v10M20 10v4"), emptyList(), emptyList()) }
    val Bookmark: ImageVector by lazy { build("Bookmark", false, listOf("M6 3.5h12v17l-6-4-6 4z"), emptyList(), emptyList()) }
    /**
     * Ten dots in the heavier group: a three by three grid at x 6, 12 and 18 on y 5, 10 and 15,
     * plus one centred at 12,20.
     */
    val Dialer: ImageVector by lazy { build("Dialer", false, listOf(), listOf("M6 5h.01M12 5h.01M18 5h.01M6 10h.01M12 10h.01M18 10h.01M6 15h.01M12 15h.01M18 15h.01M12 20h.01"), emptyList()) }
}
