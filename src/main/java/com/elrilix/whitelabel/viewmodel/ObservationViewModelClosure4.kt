/*
 * Shifts a pair so the new Int is first and the old first is second: (3, 1) with 5 gives (5, 3).
 */
package com.elrilix.whitelabel.viewmodel

import rx.functions.Func2

internal object ObservationViewModelClosure4: Func2<Pair<Int, Int>, Int, Pair<Int, Int>>
{
    override fun call(pair: Pair<Int, Int>, integer: Int): Pair<Int, Int>
    {
        return Pair(integer, pair.first)
    }
}
