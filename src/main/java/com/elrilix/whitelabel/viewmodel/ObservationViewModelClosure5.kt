/*
 * Returns the second value of a pair, such as 3 from (5, 3).
 */
package com.elrilix.whitelabel.viewmodel

import rx.functions.Func1

internal object ObservationViewModelClosure5: Func1<Pair<Int, Int>, Int>
{
    override fun call(pair: Pair<Int, Int>): Int
    {
        return pair.second
    }
}
