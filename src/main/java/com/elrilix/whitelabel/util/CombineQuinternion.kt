/*
 * Rx Func5 combiner that packs five inputs, in argument order, into a Quinternion, for operators
 * such as zip or combineLatest.
 */
package com.elrilix.whitelabel.util

import com.elrilix.whitelabel.model.Quinternion

import rx.functions.Func5

class CombineQuinternion<T1, T2, T3, T4, T5> :
        Func5<T1, T2, T3, T4, T5, Quinternion<T1, T2, T3, T4, T5>> {

    override fun call(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5) : Quinternion<T1, T2, T3, T4, T5> {
        return Quinternion(t1, t2, t3, t4, t5)
    }
}
