/*
 * Attaches a ViewCommand to a View, so clicks run the command and the view is disabled while the
 * command's executing stream emits true. The current command is looked up in
 * LiveCommandReferences. Setting a new command first completes the old one, and when the click
 * stream terminates, resetting rxCommand to null completes the command and clears the reference.
 */
package com.elrilix.whitelabel.extensions

import android.view.View
import com.bluelinelabs.conductor.rxlifecycle.RxRestoreViewOnCreateController
import com.elrilix.whitelabel.util.ViewCommand
import com.elrilix.whitelabel.util.bindToLifecycle
import com.jakewharton.rxbinding.internal.VoidToUnit
import com.jakewharton.rxbinding.view.RxView
import rx.Observable

private var View.rxCommand: ViewCommand<*>?
    get() = LiveCommandReferences.command(this)
    set(value) = setRxCommand(null, value)

fun View.setRxCommand(controller: RxRestoreViewOnCreateController?, command: ViewCommand<*>?) {
    this.rxCommand?.complete()
    command?.let {
        val tap: Observable<Unit> = RxView.clicks(this).map(VoidToUnit).run {
            if (controller != null) bindToLifecycle(controller) else this
        }

        command.executing
               .doOnNext { this.isEnabled = !it }
               .subscribe()

        tap.doOnTerminate {
                  rxCommand = null
              }.subscribe {
                  command.execute(this)
              }
    }
    LiveCommandReferences.setCommand(this, command)
}
