/*
 * Injects this controller from the activity component each time it is created with a new activity,
 * and exposes the injected app bar and toolbar holders as nullable properties that read null and
 * drop writes until injection has run. If injection throws, the activity is recreated and the
 * router returns to its root; when the activity is destroyed the app bar is cleared.
 */
package com.elrilix.whitelabel.controller.base

import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.appcompat.app.ActionBar

import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.elrilix.whitelabel.dagger.ActivityComponent
import com.elrilix.whitelabel.dagger.ComponentReflectionInjector
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.util.DaggerOptional
import com.elrilix.whitelabel.util.Environment
import com.google.android.material.appbar.MaterialToolbar

import javax.inject.Inject

/**
 * Simple base class for controllers which injects the [DaggerService] activity component into the
 * controller.
 */
abstract class DaggerController : ViewBindingController {

  @Inject
  lateinit var environment: Environment
  /**
   * Lets callers check that injection succeeded before reading environment, which would throw
   * while uninitialized.
   */
  val isEnvironmentInitialized get() = this::environment.isInitialized

  @Inject
  lateinit var daggerOptionalAppbar: DaggerOptional<ActionBar>
  var appbar: ActionBar?
    get() = if (this::daggerOptionalAppbar.isInitialized) daggerOptionalAppbar.value else null
    set(value) {
      if (this::daggerOptionalAppbar.isInitialized) daggerOptionalAppbar.value = value
    }

  @Inject
  lateinit var daggerOptionalToolbar: DaggerOptional<MaterialToolbar>
  var toolbar: MaterialToolbar?
    get() = if (this::daggerOptionalToolbar.isInitialized) daggerOptionalToolbar.value else null
    set(value) {
      if (this::daggerOptionalToolbar.isInitialized) daggerOptionalToolbar.value = value
    }

  constructor()
  constructor(args: Bundle?) : super(args)

  @CallSuper
  override fun onCreateWithActivity() {
    super.onCreateWithActivity()
    try {
      ComponentReflectionInjector(
        ActivityComponent::class.java,
        DaggerService.activityComponent
      ).inject(this)
    } catch (e: Exception) {
      // A failed injection leaves the lateinit fields unset, so instead of running half-built this
      // controller's stack is unwound to the root with a fade.
      activity?.recreate()
      router.popToRoot(FadeChangeHandler())
    }
  }

  @CallSuper
  override fun onActivityDestroyed() {
    super.onActivityDestroyed()
    appbar = null
  }

}
