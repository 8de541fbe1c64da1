/*
 * Holds one page of results: a count, nullable next and previous strings, and that page's items.
 */
package com.elrilix.whitelabel.model

data class PagedList<T> (val count: Int, val next: String?, val previous: String?, val results: List<T>)
