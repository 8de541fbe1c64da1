package com.elrilix.whitelabel.model

import java.io.Serializable

/**
 * Class to store four values (similar to Kotlin's Pair class)
 */
data class Quaternion<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D) :
    Serializable {
    /**
     * Prints like Pair, e.g. (1, a, true, null) for the four values.
     */
    override fun toString() = "($first, $second, $third, $fourth)"
}
