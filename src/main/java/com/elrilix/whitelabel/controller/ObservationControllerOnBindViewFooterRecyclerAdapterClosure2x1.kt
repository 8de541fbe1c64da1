/*
 * Error handler that prints the throwable's stack trace and does nothing more.
 */
package com.elrilix.whitelabel.controller

import kotlin.Unit

internal object ObservationControllerOnBindViewFooterRecyclerAdapterClosure2x1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = e.printStackTrace()
}
