package com.elrilix.whitelabel.model

import java.io.Serializable

/**
 * A six-value tuple. Java serialization succeeds only if every element is serializable too.
 */
data class Sixternion<out A, out B, out C, out D, out E, out F>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
    val sixth: F
) : Serializable {

    /**
     * Returns string representation of the [Sixternion] including its [first], [second], [third],
     * [fourth], [fifth], and [sixth] values.
     */
    override fun toString(): String = "($first, $second, $third, $fourth, $fifth, $sixth)"
}
