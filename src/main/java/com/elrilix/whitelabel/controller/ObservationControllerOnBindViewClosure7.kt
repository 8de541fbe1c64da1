/*
 * Predicate that passes only pairs whose first value is zero or greater.
 */
package com.elrilix.whitelabel.controller

import android.util.Pair

import rx.functions.Func1

internal object ObservationControllerOnBindViewClosure7: Func1<Pair<Int, Int>, Boolean> {
    override fun call(t: Pair<Int, Int>?): Boolean = t!!.first >= 0
}
