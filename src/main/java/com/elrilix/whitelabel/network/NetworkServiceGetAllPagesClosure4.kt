/*
 * Takes the Unit accumulator and each incoming page; the body has no statements, so nothing
 * changes.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.PagedList

import rx.functions.Action2

internal object NetworkServiceGetAllPagesClosure4 : Action2<Unit, PagedList<*>> {
    override fun call(unit : Unit, list : PagedList<*>) {
        // Pages are not collected
    }
}
