/*
 * Abstracts environment hooks: watching an object reference and supplying OkHttp interceptors.
 */
package com.elrilix.whitelabel.util

import okhttp3.Interceptor

interface Environment {
    fun watchReference(obj: Any?)
    val okHttpInterceptors: List<Interceptor>
}
