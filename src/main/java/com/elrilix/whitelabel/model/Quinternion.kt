package com.elrilix.whitelabel.model

import java.io.Serializable

/**
 * Tuple type that can hold 5 values in a single class.
 */
data class Quinternion<out A, out B, out C, out D, out E> (
        public val first: A,
        public val second: B,
        public val third: C,
        public val fourth: D,
        public val fifth: E
) : Serializable {
    /**
     * Prints like Pair and Triple, e.g. (1, a, 2, b, 3).
     */
    override fun toString(): String = "($first, $second, $third, $fourth, $fifth)"
}
