/*
 * Supplies a Unit seed value; each call returns the same Unit.
 */
package com.elrilix.whitelabel.network

import rx.functions.Func0

internal object NetworkServiceGetAllPagesClosure3 : Func0<Unit> {
    override fun call(): Unit {
        return Unit
    }
}
