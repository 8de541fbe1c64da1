/*
 * Predicate that keeps only ToolboxNote instances whose externalAnswerId is non-null.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ToolboxNote

internal object PostDataManagerPostToolboxNotesClosure2: (ToolboxNote) -> Boolean {
    override fun invoke(p1: ToolboxNote): Boolean = p1.externalAnswerId != null

}
