/*
 * Error callback that accepts any Throwable, even null, and does nothing.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Action1

internal object ObservationControllerOnBindViewClosure14: Action1<Throwable?> {
    override fun call(p0: Throwable?) = Unit
}
