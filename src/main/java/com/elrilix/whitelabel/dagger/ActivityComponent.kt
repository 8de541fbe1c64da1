/*
 * Activity-scoped Dagger component that adds ActivityModule on top of AppComponent and injects
 * DaggerController instances.
 */
package com.elrilix.whitelabel.dagger

import com.elrilix.whitelabel.controller.base.DaggerController
import dagger.Component

@ActivityScope
@Component(dependencies = [(AppComponent::class)], modules = [(ActivityModule::class)])
interface ActivityComponent {

    fun inject(controller: DaggerController)
}
