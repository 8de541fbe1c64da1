/*
 * Rx Func4 combiner that packs four inputs, in argument order, into a Quaternion, for operators
 * such as zip or combineLatest.
 */
package com.elrilix.whitelabel.util

import com.elrilix.whitelabel.model.Quaternion

import rx.functions.Func4

class CombineQuaternion<T1, T2, T3, T4> :
        Func4<T1, T2, T3, T4, Quaternion<T1, T2, T3, T4>> {

    override fun call(t1: T1, t2: T2, t3: T3, t4: T4) : Quaternion<T1, T2, T3, T4> {
        return Quaternion(t1, t2, t3, t4)
    }
}
