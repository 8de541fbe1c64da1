/*
 * Rx Func6 combiner that packs six inputs, in argument order, into a Sixternion, for operators
 * such as zip or combineLatest.
 */
package com.elrilix.whitelabel.util

import com.elrilix.whitelabel.model.Sixternion

import rx.functions.Func6

class CombineSix<T1, T2, T3, T4, T5, T6> :
        Func6<T1, T2, T3, T4, T5, T6, Sixternion<T1, T2, T3, T4, T5, T6>> {

    override fun call(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5, t6: T6) : Sixternion<T1, T2, T3, T4, T5, T6> {
        return Sixternion(t1, t2, t3, t4, t5, t6)
    }
}
