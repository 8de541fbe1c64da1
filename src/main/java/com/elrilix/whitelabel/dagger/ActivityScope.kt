/*
 * Dagger scope annotation: bindings marked with it exist once per ActivityComponent instance.
 */
package com.elrilix.whitelabel.dagger

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
