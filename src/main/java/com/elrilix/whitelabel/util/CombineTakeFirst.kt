/*
 * Rx Func2 combiner that returns its first input and ignores the second.
 */
package com.elrilix.whitelabel.util

import rx.functions.Func2

class CombineTakeFirst<T1, T2> : Func2<T1, T2, T1> {
    override fun call(t1: T1, t2: T2): T1 {
        return t1
    }
}
