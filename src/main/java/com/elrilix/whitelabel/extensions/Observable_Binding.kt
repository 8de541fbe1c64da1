/*
 * Subscription helpers that route an Observable's items into an Action1 or a Variable. The
 * controller overloads pass the stream through bindToLifecycle first and hand errors to log, while
 * the plain overloads subscribe with no error handler. observableFromBlock builds a cold
 * Observable from a synchronous block.
 */
package com.elrilix.whitelabel.extensions

import com.bluelinelabs.conductor.rxlifecycle.RxController
import com.bluelinelabs.conductor.rxlifecycle.RxRestoreViewOnCreateController
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.bindToLifecycle
import rx.Emitter
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

fun <T> Observable<T>.bindTo(controller: RxController, action: Action1<in T>): Subscription {
    return bindToLifecycle(controller)
            .subscribe(Action1 {
                action.call(it)
            }, Action1<Throwable> {
                log(it)
            })
}

fun <T> Observable<T>.bindTo(controller: RxRestoreViewOnCreateController, action: Action1<in T>): Subscription {
    return bindToLifecycle(controller)
            .subscribe(Action1 {
                action.call(it)
            }, Action1<Throwable> {
                log(it)
            })
}

fun <T> Observable<T>.bindTo(action: Action1<in T>): Subscription {
    return this.subscribe { action.call(it) }
}

infix fun <T> Observable<T>.bindTo(variable: Variable<in T>): Subscription {
    return this.subscribe { variable.value = it }
}

fun Subscription.addToComposite(composite: CompositeSubscription) {
    composite.add(this)
}

fun <T> observableFromBlock(block: (Emitter<T>) -> Unit): Observable<T> {
    // The block runs again on each subscription, and onCompleted follows as soon as it returns, so
    // every emission must happen synchronously inside it; with BackpressureMode.NONE, items are
    // neither buffered nor dropped.
    return Observable.create({
        if (it != null) {
            block(it)
            it.onCompleted()
        }
    }, Emitter.BackpressureMode.NONE)
}
