/*
 * Runs an Observable-producing work factory only while the command is enabled, where enabled means
 * the supplied enabledIf stream is true and no work is running. Each execute call hands its
 * results to the caller and also forwards elements and errors to shared streams. Running work and
 * the enabled tracker are held as subscriptions until complete cancels them.
 */
package com.elrilix.whitelabel.util

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.BehaviorSubject
import rx.lang.kotlin.PublishSubject
import rx.lang.kotlin.ReplaySubject

/**
 * Execute work specified by workFactory, only if _enabledIf is true
 */
open class Command<in Input, out Output>(val _enabledIf: Observable<Boolean>, val workFactory: (Input) -> Observable<@UnsafeVariance Output>) {

    /**
     * With no enabledIf stream, enablement depends only on whether work is running.
     */
    constructor(workFactory: (Input) -> Observable<Output>) : this(Observable.just(true), workFactory)

    private val _errors = PublishSubject<Throwable>()
    val errors = _errors.asObservable()

    private val _elements = PublishSubject<Output>()
    val elements: Observable<@UnsafeVariance Output> = _elements.asObservable()

    private val _executing = Variable(false)
    /**
     * Executing changes are delivered on the Android main thread, so the derived enabled value
     * updates there too.
     */
    val executing = _executing.asObservable().observeOn(AndroidSchedulers.mainThread())

    private val _enabled = BehaviorSubject(true)
    val enabled = _enabled.asObservable()

    private val subscriptions = mutableListOf<Subscription>()

    //TODO: test
    fun complete() {
        // This also cancels the init subscription, so enabled stops tracking enabledIf and
        // executing afterwards.
        subscriptions.forEach { it.unsubscribe() }
        subscriptions.clear()
    }

    init {
        // Enabled is true only when enabledIf is true and executing is false, so a running command
        // refuses a second execute.
        subscriptions.add(
            Observable.combineLatest(_enabledIf, executing) { a, b -> a && !b }
                .subscribe { _enabled.onNext(it) })
    }

    fun execute(parameter: Input): Observable<@UnsafeVariance Output> {
        // A ReplaySubject lets a caller that subscribes after the work has emitted still receive
        // every item and the terminal event.
        val returningSubject = ReplaySubject<Output>()
        if (_enabled.value) {
            _executing.value = true
            // The work is subscribed here immediately, so it runs even if the caller never
            // subscribes to the returned Observable.
            workFactory(parameter).subscribe({
                returningSubject.onNext(it)
            }, {
                returningSubject.onError(it)
            }, {
                returningSubject.onCompleted()
            })
            // Stays null if the work already terminated while subscribing
            var subscription: Subscription? = null
            // On completion or error, executing is reset, which re-enables the command, and this
            // subscription is dropped from the tracked list.
            subscription = returningSubject.doOnTerminate {
                _executing.value = false
                subscriptions.remove(subscription)
            }.subscribe({
                _elements.onNext(it)
            }, {
                _errors.onNext(it)
            })
            subscriptions.add(subscription)
            return returningSubject.asObservable()
        } else {
            // The command is not enabled, return an error.
            val error = RuntimeException("Not Enabled")
            // A refused call is reported both on the shared errors stream and as the returned
            // Observable's error.
            _errors.onNext(error)
            returningSubject.onError(error)
            _executing.value = false
        }
        return returningSubject
    }
}
