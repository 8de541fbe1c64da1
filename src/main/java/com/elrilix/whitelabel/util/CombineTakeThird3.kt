/*
 * Rx Func3 combiner that returns its third input and ignores the first two.
 */
package com.elrilix.whitelabel.util

import rx.functions.Func3

class CombineTakeThird3<T1, T2, T3> : Func3<T1, T2, T3, T3> {
    override fun call(t1: T1, t2: T2, t3: T3): T3 {
        return t3
    }
}
