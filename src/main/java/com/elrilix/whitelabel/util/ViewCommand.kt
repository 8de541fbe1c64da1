/*
 * A Command whose work takes a View and emits values as an Observable.
 */
package com.elrilix.whitelabel.util

import android.view.View
import rx.Observable

class ViewCommand<out T>(workFactory: (View) -> Observable<T>) : Command<View, T>(workFactory)
