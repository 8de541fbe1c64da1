/*
 * Gives the fix's age against the wall clock, in milliseconds.
 */
package com.elrilix.whitelabel.extensions

import android.location.Location

/**
 * in ms
 */
fun Location.age(): Double {
    return (System.currentTimeMillis() - time).toDouble()
}
