/*
 * Holds one shared composable lambda per onboarding content block, each built by
 * composableLambdaInstance from a compose key, a tracked flag of false and the INSTANCE singleton
 * of a separate lambda class. Because the holder is a Kotlin object, every val is created once,
 * when the object is first touched, and the same instance is then handed out on every later read.
 * Callers read a field and pass it as content, so the value they pass stays identical across
 * recompositions. Two shapes are kept: Function2 taking a Composer and an Int flags value, and
 * Function3 that also takes a RowScope first.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances for the onboarding screens, each bound to its compose key.
internal object `ComposableSingletons$OnboardingKt` {
  /**
   * The first argument is the group key the lambda uses when it composes, and the keys in this
   * object are all distinct, so each block keeps its own identity. The false flag means the lambda
   * does not record the scopes that call it, which suffices here because its block is set once and
   * never replaced.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-806606239,
      false, `ComposableSingletons$OnboardingKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * The class suffix does not follow the field number (lambda_2 takes the class ending in 12), so
   * find a field's body by the class named in its initializer, not by its index.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-1137811563,
      false, `ComposableSingletons$OnboardingKt$12`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(1553151860,
      false, `ComposableSingletons$OnboardingKt$23`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-941689863,
      false, `ComposableSingletons$OnboardingKt$27`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(1154145688,
      false, `ComposableSingletons$OnboardingKt$28`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(-1999290146,
      false, `ComposableSingletons$OnboardingKt$29`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(-704871299,
      false, `ComposableSingletons$OnboardingKt$30`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * From here the type adds a RowScope first, so these fields fit only where a RowScope content
   * lambda is expected. The cast narrows the returned ComposableLambda, which implements several
   * function arities, to this three-argument form.
   */
  internal val lambda_8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1915646179,
      false, `ComposableSingletons$OnboardingKt$31`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-61452921,
      false, `ComposableSingletons$OnboardingKt$32`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1406340871,
      false, `ComposableSingletons$OnboardingKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1413912763,
      false, `ComposableSingletons$OnboardingKt$3`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_12: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(287170406,
      false, `ComposableSingletons$OnboardingKt$4`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_13: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1673880919,
      false, `ComposableSingletons$OnboardingKt$5`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1103196096,
      false, `ComposableSingletons$OnboardingKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-286622238,
      false, `ComposableSingletons$OnboardingKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_16: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1114805913,
      false, `ComposableSingletons$OnboardingKt$8`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_17: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1370721022,
      false, `ComposableSingletons$OnboardingKt$9`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The shape switches back to Function2 here, where the Int is the changed-flags value the
   * runtime passes along with the Composer.
   */
  internal val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(941977959,
      false, `ComposableSingletons$OnboardingKt$10`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(-2119019282,
      false, `ComposableSingletons$OnboardingKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(596353838,
      false, `ComposableSingletons$OnboardingKt$13`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(-153354239,
      false, `ComposableSingletons$OnboardingKt$14`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * This lone RowScope lambda sits between Function2 fields, so check each field's declared type
   * before using it at a call site.
   */
  internal val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1234197306,
      false, `ComposableSingletons$OnboardingKt$15`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(-186319551,
      false, `ComposableSingletons$OnboardingKt$16`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(1359441454,
      false, `ComposableSingletons$OnboardingKt$17`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_25: Function2<Composer, Int, Unit> = composableLambdaInstance(998981743,
      false, `ComposableSingletons$OnboardingKt$18`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_26: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-913299302,
      false, `ComposableSingletons$OnboardingKt$19`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_27: Function2<Composer, Int, Unit> = composableLambdaInstance(-295489420,
      false, `ComposableSingletons$OnboardingKt$20`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_28: Function2<Composer, Int, Unit> = composableLambdaInstance(917071825,
      false, `ComposableSingletons$OnboardingKt$21`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_29: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1968491004,
      false, `ComposableSingletons$OnboardingKt$22`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(-1397711046,
      false, `ComposableSingletons$OnboardingKt$24`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(-542303337,
      false, `ComposableSingletons$OnboardingKt$25`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Last of thirty-two fields; a new one needs a key distinct from all of the keys above, its own
   * INSTANCE class, and a declared function type matching that lambda's parameters.
   */
  internal val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(27968469,
      false, `ComposableSingletons$OnboardingKt$26`.INSTANCE) as Function2<Composer, Int, Unit>
}
