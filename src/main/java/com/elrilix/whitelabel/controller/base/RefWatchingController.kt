/*
 * Passes the controller to environment.watchReference once it is both destroyed and last moved by
 * an exit change, checked from whichever of onDestroy and onChangeEnded sees both, and only after
 * the environment was injected.
 */
package com.elrilix.whitelabel.controller.base

import android.os.Bundle

import androidx.annotation.CallSuper

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType

/**
 * A light weight base class that is reference watchable.
 *
 * @see ViewBindingController
 */
abstract class RefWatchingController : DaggerController {
  private var hasExited = false

  constructor()
  constructor(args: Bundle?) : super(args)

  @CallSuper
  protected override fun onDestroy() {
    super.onDestroy()
    if (hasExited && isEnvironmentInitialized) environment.watchReference(this)
  }

  protected override fun onChangeEnded(
    changeHandler: ControllerChangeHandler,
    changeType: ControllerChangeType
  ) {
    super.onChangeEnded(changeHandler, changeType)
    // An enter change resets the flag, so a controller shown again is not watched on a later
    // destroy unless it exits first.
    hasExited = !changeType.isEnter
    if (isDestroyed && hasExited && isEnvironmentInitialized) environment.watchReference(this)
  }

}
