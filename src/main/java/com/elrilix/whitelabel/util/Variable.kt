package com.elrilix.whitelabel.util

import rx.Observable
import rx.lang.kotlin.BehaviorSubject

class Variable<T>(initalValue: T) {
    private val subject = BehaviorSubject(initalValue)

    fun getValue() = subject.value

    fun setValue(value: T) = subject.onNext(value)

    override fun toString() = "Variable<${getValue()}>"

    fun asObservable(): Observable<T> = subject
}
