@file:JvmName("SheetPresenterKt")

package com.daldato.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** CompositionLocal с inline-дефолтом [InlineSheetPresenter]. */
internal val LocalSheetPresenter: ProvidableCompositionLocal<SheetPresenter> = staticCompositionLocalOf<SheetPresenter> { InlineSheetPresenter }
