/*
 * Subscriber callback that accepts a Unit event and does nothing with it.
 */
package com.elrilix.whitelabel.controller

import kotlin.Unit

import rx.functions.Action1

internal object ObservationControllerOnBindViewClosure13: Action1<Unit> {
    override fun call(t: Unit?) = Unit
}
