/*
 * Rx mapping function that turns each character sequence into its String form.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Func1

internal object OpenIssuesControllerOnBindProjectChooserViewClosure: Func1<CharSequence, String> {
    override fun call(t: CharSequence): String = t.toString()
}
