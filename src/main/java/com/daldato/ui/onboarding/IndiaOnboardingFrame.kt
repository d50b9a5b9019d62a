/*
 * Renders the onboarding screen around a caller-supplied auth card, under a fixed light colour
 * scheme that replaces the app's colours but keeps its shapes and typography. Frame measures the
 * space it gets and picks a layout. At least twice the card width gives a row of positioning copy,
 * the card and a people zone. Anything narrower gives a compact slogan above a width-capped card.
 * Classpath checks for the welcome plate and the people artwork are cached with remember, and they
 * decide whether artwork or a fallback renders. The text helpers share the colour constants and
 * Strings entries, and each groups its pieces into single screen-reader announcements.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.daldato.ui.components.BrandLogo
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.BrandColors

/**
 * Onboarding frame that places the auth card beside the India welcome
 * composition: the headline, the Hindi slogan, the four benefits and the
 * People of India artwork.
 */
internal object IndiaOnboardingFrame : OnboardingFrame {

    /**
     * Text calls use these colours directly rather than reading them from the colour scheme, so
     * they stay fixed even inside nested themes.
     */
    private val Cream = Color(0xFFFFF8EE)
    private val Ink = Color(0xFF14213D)
    private val SubInk = Color(0xFF4B5563)
    /**
     * Saffron and Green come from the shared brand palette, and Green is also the scheme's primary
     * colour.
     */
    private val Saffron = BrandColors.AccentOrange
    private val Green = BrandColors.AccentGreen

    // Light palette this frame applies regardless of the app theme.
    private val WelcomeColors = lightColorScheme(
        primary = Green,
        onPrimary = Color.White,
        primaryContainer = Color(0xFFDDF3E4),
        onPrimaryContainer = Color(0xFF00210E),
        secondary = Color(0xFF9A4A00),
        onSecondary = Color.White,
        secondaryContainer = Color(0xFFFFE6D1),
        onSecondaryContainer = Color(0xFF311300),

        background = Cream,
        onBackground = Ink,
        surface = Color.White,
        onSurface = Ink,
        surfaceVariant = Color(0xFFF2EEE8),
        onSurfaceVariant = SubInk,

        error = Color(0xFFB3261E),
        onError = Color.White,
        outline = Color(0xFF8A8F98),
        outlineVariant = Color(0xFFD9D5CF),
        surfaceContainer = Color(0xFFF6F2EC),
        surfaceContainerHigh = Color(0xFFF0ECE6),
        surfaceContainerHighest = Color(0xFFEAE6E0),
        surfaceContainerLow = Color(0xFFFBF8F4),
        surfaceContainerLowest = Color.White,
    )

    /**
     * Only one branch composes per pass, so the card content is invoked once, always inside the
     * white Surface built by Card.
     */
    @Composable
    override fun Frame(modifier: Modifier, card: @Composable () -> Unit) {
        // Whether the bundled welcome plate is on the classpath.
        val hasPlate = remember {
            // With a null class loader the ?. chain yields null, so hasPlate is false and
            // PeopleZone draws the People artwork instead of the empty anchor.
            val classLoader = IndiaOnboardingFrame::class.java.classLoader
            classLoader?.getResource(WELCOME_PLATE) != null
        }
        // The welcome palette for the whole frame; shapes and typography
        // come from the current theme.
        MaterialTheme(
            colorScheme = WelcomeColors,
            typography = MaterialTheme.typography,
            shapes = MaterialTheme.shapes,
        ) {
            // BoxWithConstraints exposes the incoming maxWidth and maxHeight, which drive both the
            // layout choice and the card's height cap.
            BoxWithConstraints(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // Captured once so both branches derive the card's height cap from the same
                // measured box height.
                val boxHeight = maxHeight
                // Side by side only when there is room for the composition
                // next to the card; otherwise a compact stack.
                if (maxWidth >= (CARD_WIDTH * 2).dp) {
                    // With CARD_WIDTH at 570 the threshold is 1140dp, so a 1200dp-wide window gets
                    // this row and a 1000dp-wide one gets the stacked column.
                    Row(
                        modifier = Modifier.fillMaxSize().padding(30.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The card has a fixed width, so the two weighted children split what
                        // remains. At 1400dp wide, minus 60dp padding and 570dp card, 770dp is
                        // left, giving positioning about 474dp and the people zone about 296dp.
                        Positioning(full = true, modifier = Modifier.weight(0.96f))
                        // The cap is the box height minus 32dp, so a 900dp-tall box limits the
                        // card to 868dp. The Row's own padded constraints can limit it further.
                        Card(card, availableHeight = boxHeight - 32.dp)
                        PeopleZone(hasPlate = hasPlate, modifier = Modifier.weight(0.6f))
                    }
                } else {
                    // The column does not scroll; the card's height cap keeps it within the box
                    // height.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(22.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CompactSlogan()
                        Spacer(Modifier.height(16.dp))
                        // Here the card stretches up to 570dp. A 400dp-wide box minus 44dp of
                        // padding gives a 356dp card, and a 900dp box gives the full 570dp.
                        Card(card, fillWidth = true, availableHeight = boxHeight - 24.dp)
                    }
                }
            }
        }
    }

    // With the welcome plate present only an empty anchor holds the zone;
    // otherwise the People render fills it.
    @Composable
    private fun PeopleZone(hasPlate: Boolean, modifier: Modifier) {
        // hasPlate comes from Frame's classpath check for WELCOME_PLATE.
        if (hasPlate) {
            Box(
                modifier = modifier
                    .fillMaxHeight()
                    .semantics(mergeDescendants = false) {
                        // The anchor carries only the image role and no description of its own.
                        role = Role.Image
                    },
            )
        } else {
            // The padding sits after the weight modifier, so it insets the artwork by 24dp on each
            // side within the weighted slot.
            People(modifier.padding(horizontal = 24.dp))
        }
    }

    /**
     * The cap applies only to the maximum height, so shorter card content keeps its natural
     * height.
     */
    @Composable
    private fun Card(card: @Composable () -> Unit, fillWidth: Boolean = false, availableHeight: Dp) {
        // widthIn comes before fillMaxWidth, so the fill can never exceed CARD_WIDTH. In the fixed
        // branch the width is exactly CARD_WIDTH.
        val base = if (fillWidth) Modifier.widthIn(max = CARD_WIDTH.dp).fillMaxWidth() else Modifier.width(CARD_WIDTH.dp)
        Surface(
            modifier = base.heightIn(max = availableHeight),
            shape = RoundedCornerShape(24.dp),
            // The form surface stays white rather than taking the welcome
            // palette's cream.
            color = Color.White,
            shadowElevation = 10.dp,
        ) { card() }
    }

    /**
     * The full flag scales the logo, the gaps, the headline and the slogan, and it gates the
     * benefit list. For example, the logo is 64dp when full and 48dp otherwise.
     */
    @Composable
    private fun Positioning(full: Boolean, modifier: Modifier) {
        // Overlong copy scrolls rather than clipping.
        val scroll = rememberScrollState(0)
        Column(modifier = modifier.verticalScroll(scroll)) {
            BrandLogo(height = if (full) 64.dp else 48.dp)
            Spacer(Modifier.height(if (full) 32.dp else 20.dp))
            // Passed as plain sp units: 62 gives a 62sp headline with a 66.96sp line height in
            // HeadlineLine.
            Headline(size = if (full) 62 else 42)
            Spacer(Modifier.height(10.dp))
            Text(
                Strings.desk_tagline,
                color = Ink,
                fontSize = if (full) 19.sp else 16.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(14.dp))
            // The size also sets the underline width in HindiSlogan: 40 gives a 300dp stroke and
            // 30 gives 225dp.
            HindiSlogan(textSize = if (full) 40 else 30)

            // The four benefits show only in the full layout.
            if (full) {
                Spacer(Modifier.height(28.dp))
                // Each benefit pairs an icon and a fixed circle colour with a localized title and
                // body, and is drawn in the order listed.
                Benefit(AppIcon.Group, Color(0xFFF59E0B), Strings.desk_benefit_everyone_title, Strings.desk_benefit_everyone_body)
                Benefit(AppIcon.Privacy, Color(0xFF1E88E5), Strings.desk_benefit_secure_title, Strings.desk_benefit_secure_body)
                Benefit(AppIcon.Globe, Color(0xFF0B9444), Strings.desk_benefit_india_title, Strings.desk_benefit_india_body)
                Benefit(AppIcon.Community, Color(0xFF7E57C2), Strings.desk_benefit_together_title, Strings.desk_benefit_together_body)
            }
        }
    }

    @Composable
    private fun Headline(size: Int) {
        // Two lines announced as one; each line tints the localized
        // "India" word with its own accent wherever it appears.
        Column(
            modifier = Modifier.semantics(mergeDescendants = true) {
                // The description joins the two lines with a single space, so readers hear them as
                // one sentence.
                contentDescription = Strings.desk_from_india + " " + Strings.desk_for_india
            },
        ) {
            HeadlineLine(Strings.desk_from_india, Saffron, size)
            HeadlineLine(Strings.desk_for_india, Green, size)
        }
    }

    @Composable
    private fun HeadlineLine(text: String, accent: Color, size: Int) {
        val word = Strings.desk_india_word
        // indexOf returns the first match only, so a later repeat of the word keeps the Ink
        // colour; -1 means no tint at all.
        val at = text.indexOf(word)
        val annotated = buildAnnotatedString {
            if (at < 0) append(text)
            else {
                // Example: with text "Made in India!" and word "India", at is 8. The prefix is
                // "Made in ", the tinted span is "India", and the suffix from index 13 is "!".
                append(text.substring(0, at))
                withStyle(SpanStyle(color = accent)) { append(word) }
                append(text.substring(at + word.length))
            }
        }
        // The base colour is Ink; the span style overrides it only for the accent word.
        Text(
            annotated,
            color = Ink,
            fontSize = size.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = (size * 1.08f).sp,
        )
    }

    @Composable
    private fun HindiSlogan(textSize: Int) {
        // The slogan with a decorative underline stroke beneath it.
        Column {
            // The line height is 1.3 times the size, so 40 gives 52sp and leaves room for the
            // italic glyphs.
            Text(
                Strings.desk_hindi_slogan,
                color = Saffron,
                fontSize = textSize.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
                lineHeight = (textSize * 1.3f).sp,
            )
            // The canvas is 14dp tall and 7.5 times textSize in dp wide. clearAndSetSemantics
            // replaces any child semantics with the single "decoration" description.
            Canvas(
                modifier = Modifier
                    .width((textSize * 7.5f).dp)
                    .height(14.dp)
                    .clearAndSetSemantics { contentDescription = "decoration" },
                onDraw = {
                    val brush = Brush.horizontalGradient(listOf(Saffron, Green))
                    val y = size.height * 0.7f
                    val path = Path().apply {
                        // The baseline sits at 70% of the canvas height. The control points move
                        // by fixed pixel offsets, so the wave depth and the 8px stroke do not
                        // scale with density.
                        moveTo(0f, y)
                        cubicTo(size.width * 0.25f, y - 8f, size.width * 0.55f, y + 7f, size.width, y - 2f)
                    }
                    drawPath(path, brush, style = Stroke(width = 8f, cap = StrokeCap.Round))
                },
            )
        }
    }

    @Composable
    private fun Benefit(icon: AppIcon, circle: Color, title: String, body: String) {
        // The whole row is announced as one item.
        Row(
            modifier = Modifier.padding(vertical = 9.dp)
                .semantics(mergeDescendants = true) {
                    // The row's description is the title and body joined by a space, so the inner
                    // texts and icon are not read separately.
                    contentDescription = "$title $body"
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circle is clipped before it is filled, so the background is round. The icon's
            // null description relies on the merged row description above.
            Box(
                modifier = Modifier.size(52.dp).clip(CircleShape).background(circle),
                contentAlignment = Alignment.Center,
            ) { SaatvaIcon(icon, contentDescription = null, tint = Color.White, size = 26.dp) }
            Spacer(Modifier.width(16.dp))
            Column {
                Text(title, color = Ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(body, color = SubInk, fontSize = 14.sp)
            }
        }
    }

    @Composable
    private fun CompactSlogan() {
        // The complete slogan, announced as one item.
        Row(
            modifier = Modifier.semantics(mergeDescendants = true) {
                // The merged description reads both headline parts and then the Hindi slogan after
                // a dash.
                contentDescription = "${Strings.desk_from_india} ${Strings.desk_for_india} — ${Strings.desk_hindi_slogan}"
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                buildAnnotatedString {
                    // The two parts are coloured separately, Ink then Green, within one Text so
                    // they wrap together.
                    withStyle(SpanStyle(color = Ink)) { append(Strings.desk_from_india) }
                    append(" ")
                    withStyle(SpanStyle(color = Green)) { append(Strings.desk_for_india) }
                },
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.width(12.dp))
            Text(Strings.desk_hindi_slogan, color = Saffron, fontSize = 18.sp, fontStyle = FontStyle.Italic, fontWeight = FontWeight.Bold)
        }
    }

    // Bundled People of India artwork.
    private const val PEOPLE_ASSET = "onboarding/people_of_india.png"

    /**
     * The card width in dp; it also sets the wide-layout threshold at twice this value.
     */
    private const val CARD_WIDTH = 570

    @Composable
    private fun People(modifier: Modifier) {
        // Like hasPlate, this is a cached classpath check; without the asset the brand symbol is
        // shown instead.
        val hasPeople = remember {
            IndiaOnboardingFrame::class.java.classLoader?.getResource(PEOPLE_ASSET) != null
        }
        Column(
            modifier = modifier.fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The aspectRatio of 0.72 is width over height, so a 300dp-wide box is about 417dp
            // tall. With weight(1f, fill = false) the box may take less than the remaining height,
            // leaving room for the caption.
            Box(modifier = Modifier.fillMaxWidth().weight(1f, fill = false).aspectRatio(0.72f), contentAlignment = Alignment.BottomCenter) {
                if (hasPeople) {
                    // The artwork is loaded by the same path string that passed the classpath
                    // check above.
                    Image(
                        // Describes the image for screen readers.
                        painter = painterResource(PEOPLE_ASSET),
                        contentDescription = Strings.desk_people_description,
                        modifier = Modifier.fillMaxSize(),
                        alignment = Alignment.BottomCenter,
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    // Fallback: the brand mark at a compact scale.
                    Box(
                        modifier = Modifier.fillMaxSize().clearAndSetSemantics {},
                        contentAlignment = Alignment.Center,
                    ) {
                        // The symbol is square and 32% of the box width, for example 96dp in a
                        // 300dp box. An empty clearAndSetSemantics hides it from screen readers.
                        Image(
                            painter = painterResource("brand/daldato_symbol.png"),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth(0.32f).aspectRatio(1f),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // The caption sits below the artwork or the fallback, 14dp under it.
            Text(Strings.desk_for_everyone, color = Ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        }
    }

    @Composable
    private fun FlowingTricolor(modifier: Modifier) {
        // Three strokes are drawn at 35%, 59% and 83% of the height. Each has a width of 14% of
        // the canvas width, never below 3px: a 200px canvas gives 28px strokes and a 10px canvas
        // gives 3px.
        Canvas(
            modifier = modifier
                .clearAndSetSemantics { contentDescription = "decoration" },
            onDraw = {
                val stroke = (size.width * 0.14f).coerceAtLeast(3f)
                listOf(Color(0xFFFF5A0E) to 0.86f, Color(0xFFFFFFFF) to 0.72f, Color(0xFF057E04) to 0.90f).forEachIndexed { row, (color, reach) ->
                    val y = size.height * (0.35f + 0.24f * row)
                    // The gradient spans the full draw width, holding its colour for the first two
                    // thirds and then fading to transparent.
                    val gradient = Brush.horizontalGradient(listOf(color, color, Color.Transparent))
                    val path = Path().apply {
                        // Each path starts 20px left of the canvas so its rounded cap begins
                        // outside the edge. It ends at its own reach fraction of the width, for
                        // example 0.72 of 200px is 144px.
                        moveTo(-20f, y)
                        cubicTo(size.width * 0.25f, y - 15f, size.width * 0.55f, y + 15f, size.width * reach, y)
                    }
                    drawPath(path, gradient, alpha = 0.82f, style = Stroke(width = stroke, cap = StrokeCap.Round))
                }
            },
        )
    }

    /**
     * Only the presence of this resource is checked, in Frame; this code never draws it.
     */
    private const val WELCOME_PLATE = "onboarding/welcome_background.png"
}
