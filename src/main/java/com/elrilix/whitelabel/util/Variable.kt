/*
 * Mutable value backed by a BehaviorSubject, so subscribers first receive the current value.
 */
package com.elrilix.whitelabel.util

import rx.Observable
import rx.lang.kotlin.BehaviorSubject

class Variable<T>(initalValue: T) {
    private val subject = BehaviorSubject(initalValue)

    var value: T
        get() = subject.value
        set(value) = subject.onNext(value)

    override fun toString() = "Variable<${value}>"

    fun asObservable(): Observable<T> = subject
}
