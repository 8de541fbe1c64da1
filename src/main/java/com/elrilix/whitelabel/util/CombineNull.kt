/*
 * Rx combiner that discards both values and emits null as a bare signal.
 */
package com.elrilix.whitelabel.util

import rx.functions.Func2

class CombineNull<T1, T2> : Func2<T1, T2, Void> {
    override fun call(b1: T1, b2: T2): Void? {
        return null
    }
}
