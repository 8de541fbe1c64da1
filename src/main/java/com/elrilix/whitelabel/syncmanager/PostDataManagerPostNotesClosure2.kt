/*
 * Predicate that keeps only notes whose externalAnswerId is non-null.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Note

internal object PostDataManagerPostNotesClosure2 : (Note) -> Boolean {
    override fun invoke(it: Note) = it.externalAnswerId != null
}
