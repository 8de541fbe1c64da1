package com.elrilix.whitelabel.network

import rx.functions.Func0

internal object NetworkServiceGetAllPagesClosure : Func0<Void?> {
    override fun call(): Void? {
        return null
    }
}
