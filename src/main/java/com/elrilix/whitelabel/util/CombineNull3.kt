/*
 * Three-source version: discards all three values and emits null.
 */
package com.elrilix.whitelabel.util

import rx.functions.Func3

class CombineNull3<T1, T2, T3> : Func3<T1, T2, T3, Void> {
    override fun call(b1: T1, b2: T2, b3: T3): Void? {
        return null
    }
}
