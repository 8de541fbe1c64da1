/*
 * Returns an Action1 that sets each emitted CharSequence as this TextView's text.
 */
package com.elrilix.whitelabel.extensions

import android.widget.TextView
import rx.functions.Action1

fun TextView.optText(): Action1<CharSequence> = Action1 { setText(it) }
