/*
 * Returns true for zero and every positive integer, and false for negatives such as -1.
 */
package com.elrilix.whitelabel.viewmodel

import rx.functions.Func1

internal object ObservationViewModelClosure6: Func1<Int, Boolean>
{
    override fun call(integer: Int): Boolean
    {
        return integer >= 0
    }
}
