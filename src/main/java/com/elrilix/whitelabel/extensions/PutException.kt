/*
 * Runtime exception naming the object whose put failed, wrapping the cause.
 */
package com.elrilix.whitelabel.extensions

class PutException(obj: Any, source: Throwable) : RuntimeException("Exception putting: $obj", source)
