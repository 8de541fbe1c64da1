package com.elrilix.whitelabel.extensions

/**
 * Singleton function parsing a string to Long; non-numeric input throws NumberFormatException.
 */
object DbColumnHelpersLongListClosure1x1 : (String) -> Long {
    override fun invoke(it: String): Long {
        return it.toLong()
    }
}
