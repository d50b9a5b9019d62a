/*
 * Pairs each icon name with an optional raster resource name and a vector drawing, so one entry
 * can supply either form. Each entry holds a function reference to a member of SaatvaIcons, and
 * the vector property calls it on every read. Entries with a null raster offer only the vector
 * form. Several entries share a raster name or a vector function, so neither value identifies an
 * entry on its own.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * raster is nullable and public; vectorFactory is private, so the vector form is reachable only
 * through the vector property below.
 */
enum class AppIcon(val raster: String?, private val vectorFactory: () -> ImageVector) {
    Chats("chat", SaatvaIcons::Chats),
    Calls("call", SaatvaIcons::Calls),
    Contacts("contacts", SaatvaIcons::Contacts),
    Settings("settings", SaatvaIcons::Settings),
    Person("person", SaatvaIcons::Person),
    PersonAdd("contact_add", SaatvaIcons::PersonAdd),
    ContactRemove("contact_remove", SaatvaIcons::ContactRemove),
    Group("group", SaatvaIcons::Group),
    Members("members", SaatvaIcons::Members),
    GroupAdd("member_add", SaatvaIcons::GroupAdd),
    Community("community", SaatvaIcons::Community),
    Assistant("assistant", SaatvaIcons::Assistant),
    Search("search", SaatvaIcons::Search),
    Mic("voice", SaatvaIcons::Mic),
    /**
     * A null raster here (as for VideoOff, SwitchCamera, Hidden, Copy and the navigation and call
     * entries further down) means this entry has no raster name to hand out; anything reading
     * raster must handle null.
     */
    MicOff(null, SaatvaIcons::MicOff),
    Video("video", SaatvaIcons::Video),
    VideoOff(null, SaatvaIcons::VideoOff),
    Camera("camera", SaatvaIcons::Camera),
    SwitchCamera(null, SaatvaIcons::SwitchCamera),
    Gallery("gallery", SaatvaIcons::Gallery),
    ImageBroken(null, SaatvaIcons::ImageBroken),
    Attachment("attachment", SaatvaIcons::Attachment),
    Document("document", SaatvaIcons::Document),
    Send("send", SaatvaIcons::Send),
    Reply("reply", SaatvaIcons::Reply),
    /**
     * Forward reuses SaatvaIcons::Send for its vector, while its raster name "forward" is also
     * used by Share below. A lookup from raster name back to an entry would find both Forward and
     * Share.
     */
    Forward("forward", SaatvaIcons::Send),
    Share("forward", SaatvaIcons::Share),
    React("react", SaatvaIcons::React),
    Translate("translate", SaatvaIcons::Translate),
    Summarize("summarize", SaatvaIcons::Summarize),
    /**
     * Reminder, Timer and StatusAway all use "status_away", so these three share one raster image
     * but keep separate vectors.
     */
    Reminder("status_away", SaatvaIcons::Reminder),
    Timer("status_away", SaatvaIcons::Timer),
    Privacy("privacy", SaatvaIcons::Privacy),
    Hidden(null, SaatvaIcons::Hidden),
    Security("security", SaatvaIcons::Security),
    Verified("verified", SaatvaIcons::Verified),
    /**
     * Done shares the "verified" raster with Verified; the same pattern repeats for Storage and
     * Cloud, Report and Error, Announcement and Notifications, Unarchive and Archive, Palette and
     * ThemeLight, and Account and Person.
     */
    Done("verified", SaatvaIcons::Done),
    Lock("lock", SaatvaIcons::Lock),
    LockOpen(null, SaatvaIcons::LockOpen),
    SecureLink("secure_link", SaatvaIcons::SecureLink),
    Device("devices", SaatvaIcons::Device),
    Backup("backup_upload", SaatvaIcons::Backup),
    BackupSync("backup_sync", SaatvaIcons::BackupSync),
    Cloud("cloud", SaatvaIcons::Cloud),
    Storage("cloud", SaatvaIcons::Storage),
    Download("download", SaatvaIcons::Download),
    Record("record", SaatvaIcons::Record),
    Transcript("transcript", SaatvaIcons::Transcript),
    Waveform("waveform", SaatvaIcons::Waveform),
    Block("block", SaatvaIcons::Block),
    Report("error", SaatvaIcons::Report),
    Error("error", SaatvaIcons::Error),
    More("more", SaatvaIcons::More),
    Pin("pin", SaatvaIcons::Pin),
    Notifications("notifications", SaatvaIcons::Notifications),
    Announcement("notifications", SaatvaIcons::Announcement),
    Mute("mute", SaatvaIcons::Mute),
    Archive("archive", SaatvaIcons::Archive),
    Unarchive("archive", SaatvaIcons::Unarchive),
    Sent("msg_sent", SaatvaIcons::Sent),
    Delivered("msg_delivered", SaatvaIcons::Delivered),
    Read("msg_read", SaatvaIcons::Read),
    /**
     * Sending maps to "status_pending" but Pending maps to "status_offline", the same raster as
     * StatusOffline.
     */
    Sending("status_pending", SaatvaIcons::Sending),
    Pending("status_offline", SaatvaIcons::Pending),
    Info("info", SaatvaIcons::Info),
    InfoNeutral("info_neutral", SaatvaIcons::InfoNeutral),
    Delete("delete", SaatvaIcons::Delete),
    Copy(null, SaatvaIcons::Copy),
    Speaker("speaker", SaatvaIcons::Speaker),
    Star("star", SaatvaIcons::Star),
    Globe("language", SaatvaIcons::Globe),
    Link("link", SaatvaIcons::Link),
    Palette("theme_light", SaatvaIcons::Palette),
    ThemeLight("theme_light", SaatvaIcons::ThemeLight),
    ThemeDark("theme_dark", SaatvaIcons::ThemeDark),
    Help("help", SaatvaIcons::Help),
    Account("person", SaatvaIcons::Account),
    Accessibility("accessibility", SaatvaIcons::Accessibility),
    FileVideo("file_video", SaatvaIcons::FileVideo),
    FileImage("file_image", SaatvaIcons::FileImage),
    FileDocument("file_document", SaatvaIcons::FileDocument),
    FileAudio("file_audio", SaatvaIcons::FileAudio),
    VideoBox("video_box", SaatvaIcons::VideoBox),
    StatusOnline("status_online", SaatvaIcons::StatusOnline),
    StatusAway("status_away", SaatvaIcons::StatusAway),
    StatusBusy("status_busy", SaatvaIcons::StatusBusy),
    StatusOffline("status_offline", SaatvaIcons::StatusOffline),
    Back(null, SaatvaIcons::Back),
    Close(null, SaatvaIcons::Close),
    Compose(null, SaatvaIcons::Compose),
    CallEnd(null, SaatvaIcons::CallEnd),
    CallOutgoing(null, SaatvaIcons::CallOutgoing),
    CallIncoming(null, SaatvaIcons::CallIncoming),
    CallMissed(null, SaatvaIcons::CallMissed),
    ExpandLess(null, SaatvaIcons::ExpandLess),
    ExpandMore(null, SaatvaIcons::ExpandMore),
    ChevronEnd(null, SaatvaIcons::ChevronEnd),
    Poll(null, SaatvaIcons::Poll),
    Event(null, SaatvaIcons::Event),
    Logout(null, SaatvaIcons::Logout),
    Payments(null, SaatvaIcons::Payments),
    Play(null, SaatvaIcons::Play),
    Pause(null, SaatvaIcons::Pause),
    Hold(null, SaatvaIcons::Hold),
    OpenFull(null, SaatvaIcons::OpenFull),
    Bookmark(null, SaatvaIcons::Bookmark),
    Dialer(null, SaatvaIcons::Dialer),
    /**
     * The semicolon ends the entry list; Kotlin requires it because the enum body declares a
     * member after the entries.
     */
    ;

    /**
     * No value is stored: each read calls vectorFactory again and returns whatever the referenced
     * SaatvaIcons member returns at that moment.
     */
    val vector: ImageVector
        get() = vectorFactory()
}
