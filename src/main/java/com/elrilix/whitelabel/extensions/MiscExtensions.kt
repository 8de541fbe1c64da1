/*
 * Small extension helpers for the UI: view visibility (also as an Rx Action1 sink), density
 * scaling, soft-keyboard control, number formatting, list comparison, URL encoding and numeric
 * EditText setup. The Variable.bindTo overloads turn the Variable into an Observable and delegate
 * to the Observable.bindTo overloads, so lifecycle and error handling stay in one place.
 */
package com.elrilix.whitelabel.extensions

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.bluelinelabs.conductor.rxlifecycle.RxController
import com.bluelinelabs.conductor.rxlifecycle.RxRestoreViewOnCreateController
import com.elrilix.whitelabel.util.Variable
import java.net.URLEncoder
import rx.Subscription
import rx.functions.Action1

inline var View.visible: Boolean
    get() = this.visibility == View.VISIBLE
    set(value) {
        // False maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space; the
        // getter treats both INVISIBLE and GONE as not visible.
        this.visibility = if (value) View.VISIBLE else View.GONE
    }

inline fun View.visible(): Action1<Boolean> {
    return Action1 { this.visible = it }
}

fun Int.toDp(res: Resources): Int {
    // Multiplies by the density and truncates, so 10 at density 2.75 gives 27.5, which is returned
    // as 27.
    return (this * res.displayMetrics.density).toInt()
}

fun <T> Variable<T>.bindTo(action: Action1<in T>): Subscription {
    return this.asObservable().bindTo(action)
}

fun <T> Variable<T>.bindTo(controller: RxController, action: Action1<in T>): Subscription {
    return this.asObservable().bindTo(controller, action)
}

fun <T> Variable<T>.bindTo(controller: RxRestoreViewOnCreateController, action: Action1<in T>): Subscription {
    return this.asObservable().bindTo(controller, action)
}

fun View.showKeyboard() {
    val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    systemService.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun View.hideKeyboard(): Boolean {
    return (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

fun View.hideKeyboardWithAppWindowToken(): Boolean {
    return (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(applicationWindowToken, 0)
}

/**
 * Formats in the default locale, so 3.14159.format(2) gives "3.14", or "3,14" where the comma is
 * the decimal separator.
 */
inline fun Double.format(digits: Int) = "%.${digits}f".format(this)

fun <T> List<T>.listEquals(other: List<T>): Boolean {

    if (size != other.size) return false

    for (i in 0..size-1){
        if (this[i] != other[i]) return false
    }

    return true
}

fun EditText.makeNumericTypeForTabletIfNeeded(): Boolean{
    val metrics = context.resources.displayMetrics

    // Converts pixels and dpi to physical inches; 1080x1920 at 420 dpi gives about 2.57 by 4.57, a
    // 5.2 inch diagonal, which counts as a phone unless the layout class is large.
    val widthInches = metrics.widthPixels / (metrics.xdpi * 1.0)
    val heightInches = metrics.heightPixels / (metrics.ydpi * 1.0)
    val diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches)

    val isTablet = (diagonalInches >= 6.5
            || (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)

    if (isTablet){
        inputType = InputType.TYPE_CLASS_PHONE
        return true
    }
    else{
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        keyListener = DigitsKeyListener.getInstance("0123456789.,- ")
        return false
    }
}

/**
 * Ignores order and counts, so [1,1,2] and [1,2,2] compare as the same.
 */
fun <T> isListsContentSame(list1: List<T>, list2: List<T>): Boolean {
    return (list1.containsAll(list2) && list2.containsAll(list1))
}

fun String.encodeUTF8(): String = URLEncoder.encode(this, "UTF-8")

fun Any.log(string: String) {
}

fun Any.log(throwable: Throwable) {
}
