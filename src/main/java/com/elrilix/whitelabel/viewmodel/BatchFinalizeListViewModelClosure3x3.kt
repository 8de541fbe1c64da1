/*
 * Orders strings alphabetically ignoring case, so "apple" and "Apple" compare as 0.
 */
package com.elrilix.whitelabel.viewmodel

import java.util.Comparator

internal object BatchFinalizeListViewModelClosure3x3 : Comparator<String> {
    override fun compare(p0: String, p1: String): Int {
        return p0.compareTo(p1, true)
    }

}
