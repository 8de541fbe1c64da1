/*
 * Wraps a Boolean whose toString gives capitalized "True" or "False".
 */
package com.elrilix.whitelabel.network

class GETBoolean(val value: Boolean)
{
    override fun toString(): String = if (value) "True" else "False"
}
