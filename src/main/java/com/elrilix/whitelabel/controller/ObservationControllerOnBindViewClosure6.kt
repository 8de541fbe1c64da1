/*
 * Builds a pair of (Int, old first): for example, ((3, 9), 5) becomes (5, 3).
 */
package com.elrilix.whitelabel.controller

import android.util.Pair

import rx.functions.Func2

internal object ObservationControllerOnBindViewClosure6: Func2<Pair<Int, Int>, Int, Pair<Int, Int>> {
    override fun call(t1: Pair<Int, Int>?, t2: Int?): Pair<Int, Int> = Pair(t2!!, t1!!.first)
}
