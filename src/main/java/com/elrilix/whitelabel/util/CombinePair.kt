/*
 * Rx Func2 combiner that pairs its two inputs into a Kotlin Pair.
 */
package com.elrilix.whitelabel.util

import rx.functions.Func2

class CombinePair<T1, T2> : Func2<T1, T2, Pair<T1, T2>> {
    override fun call(t1: T1, t2: T2): Pair<T1, T2> {
        return t1 to t2
    }
}
