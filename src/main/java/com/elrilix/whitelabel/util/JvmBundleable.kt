/*
 * Implemented by types that can write themselves into a JvmBundle.
 */
package com.elrilix.whitelabel.util

interface JvmBundleable {
    fun toBundle(): JvmBundle
}
