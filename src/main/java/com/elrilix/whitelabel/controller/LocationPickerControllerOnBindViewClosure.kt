/*
 * Rx mapping function that returns the String form of each CharSequence.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Func1

internal object LocationPickerControllerOnBindViewClosure : Func1<CharSequence, String> {

    override fun call(t: CharSequence): String {
        return t.toString()
    }
}
