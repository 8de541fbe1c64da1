/*
 * Predicate that keeps only observation notes whose externalObservationId is non-null.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ObservationNote

internal object PostDataManagerPostObservationNotesClosure2 : (ObservationNote) -> Boolean {
    override fun invoke(it: ObservationNote) = it.externalObservationId != null
}
