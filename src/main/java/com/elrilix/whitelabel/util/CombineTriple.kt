/*
 * Rx Func3 combiner that packs its three inputs, in order, into a Kotlin Triple.
 */
package com.elrilix.whitelabel.util

import rx.functions.Func3

class CombineTriple<T1, T2, T3> : Func3<T1, T2, T3, Triple<T1, T2, T3>> {
    override fun call(t1: T1, t2: T2, t3: T3): Triple<T1, T2, T3> {
        return Triple(t1, t2, t3)
    }
}
