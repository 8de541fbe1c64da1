/*
 * Maps each emitted CharSequence to its String form through toString.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Func1

internal object ObservationControllerOnBindViewClosure: Func1<CharSequence, String> {
    override fun call(cs: CharSequence): String = cs.toString()
}
