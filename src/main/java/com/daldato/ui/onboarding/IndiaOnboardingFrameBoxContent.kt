/*
 * Fills a BoxWithConstraints scope with onboarding content laid out in one of three branches,
 * chosen by the scope's maxWidth and given its maxHeight. The two row branches put a positioning
 * panel, the form card and a people zone side by side. The narrow branch stacks the compact slogan
 * over the card and leaves out the people zone, so hasPlate matters only in the row branches. The
 * card composable passed in is shown in every branch, each time with a height budget taken from
 * the space its slot leaves.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast

/**
 * Content of the onboarding frame, chosen by the available width:
 *   ≥ 1280 and ≥ 1024: a row of positioning panel, form card and people zone;
 *   narrower: a column with the compact slogan above the form card.
 */
private class IndiaOnboardingFrameBoxContent(
    private val card: @Composable () -> Unit,
    private val hasPlate: Boolean,
) : @Composable BoxWithConstraintsScope.() -> Unit {

    /**
     * Reads the constraints from the scope it is given, so it must be invoked inside a
     * BoxWithConstraints.
     */
    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) {
        // Branches are checked in descending width order, so 1280 dp and wider never reaches the
        // 1024 dp branch.
        val viewportWidth = boxScope.maxWidth
        val viewportHeight = boxScope.maxHeight

        when {
            /* ═══════════════════════════════════════════════════════════
             * Wide (≥ 1280): row layout
             * ═══════════════════════════════════════════════════════════ */
            viewportWidth >= 1280.dp -> {
                val wideGap = 56.dp
                // The 56 dp gap equals the row's vertical padding of 28 dp top and bottom, so the
                // budget is the height inside the row: for example, 800 dp leaves 744 dp. The
                // floor of 1 dp keeps the budget positive when the viewport is shorter than the
                // padding.
                val cardSlotHeight = (viewportHeight - wideGap).coerceAtLeast(1.dp)
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 28.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The card takes no weight, so the Row measures it first. The remaining width
                    // is then split 505:461 between this panel and the people zone.
                    Box(
                        modifier = Modifier
                            .weight(505f)
                            .fillMaxHeight()
                            .padding(start = 64.dp, top = 24.dp, end = 24.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        IndiaOnboardingFrame.Positioning(
                            modifier = Modifier.fillMaxSize(),
                            highlight = true,
                        )
                    }
                    IndiaOnboardingFrame.Card(
                        content = card,
                        heightBudget = cardSlotHeight,
                    )
                    // In this branch the people zone is given a weight but no fillMaxHeight,
                    // unlike the positioning panel.
                    IndiaOnboardingFrame.PeopleZone(
                        hasPlate = hasPlate,
                        modifier = Modifier.weight(461f),
                    )
                }
            }
            viewportWidth >= 1024.dp -> {
                // The 48 dp subtracted matches the 24 dp top and bottom padding, so a 700 dp
                // viewport gives a 652 dp budget.
                val cardSlotHeight = (viewportHeight - 48.dp).coerceAtLeast(1.dp)
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The 0.85 to 0.6 weights give this panel about 59% of the width left beside
                    // the card, and the people zone the rest.
                    Box(
                        modifier = Modifier
                            .weight(0.85f)
                            .fillMaxHeight()
                            .padding(start = 36.dp, top = 20.dp, end = 20.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        IndiaOnboardingFrame.Positioning(
                            modifier = Modifier.fillMaxSize(),
                            highlight = false,
                        )
                    }
                    IndiaOnboardingFrame.Card(
                        content = card,
                        heightBudget = cardSlotHeight,
                    )
                    IndiaOnboardingFrame.PeopleZone(
                        hasPlate = hasPlate,
                        modifier = Modifier.weight(0.6f),
                    )
                }
            }
            else -> {
                // This column has no people zone.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    IndiaOnboardingFrame.CompactSlogan()
                    Spacer(Modifier.height(10.dp))
                    // With fill = false, the box may use at most the height left under the slogan
                    // and spacer but need not fill it. That bounded height is what maxHeight
                    // reports inside.
                    BoxWithConstraints(
                        modifier = Modifier.weight(1f, fill = false),
                    ) {
                        // The card's height budget is 4 dp under the box's maxHeight, again
                        // floored at 1 dp. The card also gets compact = true here.
                        IndiaOnboardingFrame.Card(
                            content = card,
                            compact = true,
                            heightBudget = (maxHeight - 4.dp).coerceAtLeast(1.dp),
                        )
                    }
                }
            }
        }
    }
}
