/*
 * Filters corrective actions so that only those with a non-null externalAnswerId pass.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.CorrectiveAction

internal object PostDataManagerPostCorrectiveActionsClosure2 : (CorrectiveAction) -> Boolean {
    override fun invoke(it: CorrectiveAction) : Boolean {
        return it.externalAnswerId != null
    }
}
