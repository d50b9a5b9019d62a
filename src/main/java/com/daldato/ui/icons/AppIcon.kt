package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each entry pairs an optional raster asset name with a vector builder. A null raster means only
 * the vector form exists for that icon.
 */
enum class AppIcon(val raster: String?, private val vectorFactory: () -> ImageVector) {
    Chats("chat", SaatvaIcons::chats),
    Calls("call", SaatvaIcons::calls),
    Contacts("contacts", SaatvaIcons::contacts),
    Settings("settings", SaatvaIcons::settings),
    Person("person", SaatvaIcons::person),
    PersonAdd("contact_add", SaatvaIcons::personAdd),
    ContactRemove("contact_remove", SaatvaIcons::contactRemove),
    Group("group", SaatvaIcons::group),
    Members("members", SaatvaIcons::members),
    GroupAdd("member_add", SaatvaIcons::groupAdd),
    Community("community", SaatvaIcons::community),
    Assistant("assistant", SaatvaIcons::assistant),
    Search("search", SaatvaIcons::search),
    Mic("voice", SaatvaIcons::mic),
    MicOff(null, SaatvaIcons::micOff),
    Video("video", SaatvaIcons::video),
    VideoOff(null, SaatvaIcons::videoOff),
    Camera("camera", SaatvaIcons::camera),
    SwitchCamera(null, SaatvaIcons::switchCamera),
    Gallery("gallery", SaatvaIcons::gallery),
    ImageBroken(null, SaatvaIcons::imageBroken),
    Attachment("attachment", SaatvaIcons::attachment),
    Document("document", SaatvaIcons::document),
    Send("send", SaatvaIcons::send),
    Reply("reply", SaatvaIcons::reply),
    /**
     * Forward reuses the send vector, while its raster name "forward" is also used by Share. The
     * two icons differ only in their vector form.
     */
    Forward("forward", SaatvaIcons::send),
    Share("forward", SaatvaIcons::share),
    React("react", SaatvaIcons::react),
    Translate("translate", SaatvaIcons::translate),
    Summarize("summarize", SaatvaIcons::summarize),
    /**
     * Reminder, Timer and StatusAway all use the "status_away" raster, so changing that asset
     * changes all three.
     */
    Reminder("status_away", SaatvaIcons::reminder),
    Timer("status_away", SaatvaIcons::timer),
    Privacy("privacy", SaatvaIcons::privacy),
    Hidden(null, SaatvaIcons::hidden),
    Security("security", SaatvaIcons::security),
    Verified("verified", SaatvaIcons::verified),
    /**
     * Done shares the "verified" raster with Verified but has its own vector.
     */
    Done("verified", SaatvaIcons::done),
    Lock("lock", SaatvaIcons::lock),
    LockOpen(null, SaatvaIcons::lockOpen),
    SecureLink("secure_link", SaatvaIcons::secureLink),
    Device("devices", SaatvaIcons::device),
    Backup("backup_upload", SaatvaIcons::backup),
    BackupSync("backup_sync", SaatvaIcons::backupSync),
    Cloud("cloud", SaatvaIcons::cloud),
    Storage("cloud", SaatvaIcons::storage),
    Download("download", SaatvaIcons::download),
    Record("record", SaatvaIcons::record),
    Transcript("transcript", SaatvaIcons::transcript),
    Waveform("waveform", SaatvaIcons::waveform),
    Block("block", SaatvaIcons::block),
    /**
     * Report and Error share the "error" raster. The same kind of sharing applies to Storage with
     * Cloud, Announcement with Notifications, Unarchive with Archive, Palette with ThemeLight, and
     * Account with Person.
     */
    Report("error", SaatvaIcons::report),
    Error("error", SaatvaIcons::error),
    More("more", SaatvaIcons::more),
    Pin("pin", SaatvaIcons::pin),
    Notifications("notifications", SaatvaIcons::notifications),
    Announcement("notifications", SaatvaIcons::announcement),
    Mute("mute", SaatvaIcons::mute),
    Archive("archive", SaatvaIcons::archive),
    Unarchive("archive", SaatvaIcons::unarchive),
    Sent("msg_sent", SaatvaIcons::sent),
    Delivered("msg_delivered", SaatvaIcons::delivered),
    Read("msg_read", SaatvaIcons::read),
    /**
     * Sending uses the "status_pending" raster, while Pending uses "status_offline", the same
     * asset as StatusOffline.
     */
    Sending("status_pending", SaatvaIcons::sending),
    Pending("status_offline", SaatvaIcons::pending),
    Info("info", SaatvaIcons::info),
    InfoNeutral("info_neutral", SaatvaIcons::infoNeutral),
    Delete("delete", SaatvaIcons::delete),
    Copy(null, SaatvaIcons::copy),
    Speaker("speaker", SaatvaIcons::speaker),
    Star("star", SaatvaIcons::star),
    Globe("language", SaatvaIcons::globe),
    Link("link", SaatvaIcons::link),
    Palette("theme_light", SaatvaIcons::palette),
    ThemeLight("theme_light", SaatvaIcons::themeLight),
    ThemeDark("theme_dark", SaatvaIcons::themeDark),
    Help("help", SaatvaIcons::help),
    Account("person", SaatvaIcons::account),
    Accessibility("accessibility", SaatvaIcons::accessibility),
    FileVideo("file_video", SaatvaIcons::fileVideo),
    FileImage("file_image", SaatvaIcons::fileImage),
    FileDocument("file_document", SaatvaIcons::fileDocument),
    FileAudio("file_audio", SaatvaIcons::fileAudio),
    VideoBox("video_box", SaatvaIcons::videoBox),
    StatusOnline("status_online", SaatvaIcons::statusOnline),
    StatusAway("status_away", SaatvaIcons::statusAway),
    StatusBusy("status_busy", SaatvaIcons::statusBusy),
    StatusOffline("status_offline", SaatvaIcons::statusOffline),
    Back(null, SaatvaIcons::back),
    Close(null, SaatvaIcons::close),
    Compose(null, SaatvaIcons::compose),
    CallEnd(null, SaatvaIcons::callEnd),
    CallOutgoing(null, SaatvaIcons::callOutgoing),
    CallIncoming(null, SaatvaIcons::callIncoming),
    CallMissed(null, SaatvaIcons::callMissed),
    ExpandLess(null, SaatvaIcons::expandLess),
    ExpandMore(null, SaatvaIcons::expandMore),
    ChevronEnd(null, SaatvaIcons::chevronEnd),
    Poll(null, SaatvaIcons::poll),
    Event(null, SaatvaIcons::event),
    Logout(null, SaatvaIcons::logout),
    Payments(null, SaatvaIcons::payments),
    Play(null, SaatvaIcons::play),
    Pause(null, SaatvaIcons::pause),
    Hold(null, SaatvaIcons::hold),
    OpenFull(null, SaatvaIcons::openFull),
    /**
     * This semicolon ends the entry list, so members can be declared below it. New entries go
     * above it.
     */
    ;

    /**
     * The getter calls vectorFactory on every read and keeps no cached value. Whether repeated
     * reads return the same ImageVector depends on the SaatvaIcons member.
     */
    val vector: ImageVector
        get() = vectorFactory()
}
