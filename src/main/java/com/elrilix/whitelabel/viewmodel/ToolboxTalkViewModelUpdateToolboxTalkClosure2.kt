/*
 * Rx predicate passing a notes list only when non-null; an empty list still passes.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ToolboxNote

import rx.functions.Func1

internal object ToolboxTalkViewModelUpdateToolboxTalkClosure2: Func1<List<ToolboxNote>?, Boolean> {
    override fun call(notes: List<ToolboxNote>?): Boolean {
        return notes != null
    }
}
