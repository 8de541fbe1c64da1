/*
 * Maps each View to a ViewCommand with weak keys, so a discarded view's entry can be
 * garbage-collected.
 */
package com.elrilix.whitelabel.extensions

import android.view.View
import com.elrilix.whitelabel.util.ViewCommand
import java.util.WeakHashMap

internal object LiveCommandReferences {

    private val viewMap = WeakHashMap<View, ViewCommand<*>>()

    fun command(view: View) = viewMap[view]

    fun setCommand(view: View, command: ViewCommand<*>?) {
        viewMap[view] = command
    }
}
