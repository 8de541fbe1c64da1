/*
 * Rx mapping function that turns each emitted CharSequence into its String form.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Func1

object LessonControllerOnBindViewClosure3 : Func1<CharSequence, String> {
    override fun call(charSequence: CharSequence): String {
        return charSequence.toString()
    }
}
