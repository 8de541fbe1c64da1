/*
 * Shortcuts that apply a Conductor controller's RxLifecycle transformer to an Observable, so the
 * stream ends with the controller's lifecycle or at a chosen event.
 */
package com.elrilix.whitelabel.util

import com.bluelinelabs.conductor.rxlifecycle.ControllerEvent
import com.trello.rxlifecycle.LifecycleProvider
import rx.Observable

fun <T> Observable<T>.bindToLifecycle(controller: LifecycleProvider<ControllerEvent>): Observable<T> {
    return this.compose<T>(controller.bindToLifecycle<T>())
}

fun <T> Observable<T>.bindUntilEvent(controller: LifecycleProvider<ControllerEvent>, event: ControllerEvent): Observable<T> {
    return this.compose<T>(controller.bindUntilEvent(event))
}
