/*
 * Rx Func3 combiner that pairs the first two inputs and discards the third.
 */
package com.elrilix.whitelabel.util

import rx.functions.Func3

class CombinePair3<T1, T2, T3> : Func3<T1, T2, T3, Pair<T1, T2>> {
    override fun call(t1: T1, t2: T2, t3: T3): Pair<T1, T2> {
        return t1 to t2
    }
}
