package com.elrilix.whitelabel.controller

import rx.functions.Func1

/**
 * Converts a CharSequence to its String value
 */
internal object BatchReportingListControllerOnBindViewClosure: Func1<CharSequence, String> {
    /**
     * Yields an immutable String snapshot of text that can keep changing after emission.
     */
    override fun call(t: CharSequence): String {
        return t.toString()
    }
}
