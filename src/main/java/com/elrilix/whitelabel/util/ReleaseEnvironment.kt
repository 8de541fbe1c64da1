/*
 * Release setup: watchReference does nothing, and the OkHttp chain gets a single Firebase logging
 * interceptor at level ERRORS with two endpoint skip rules.
 */
package com.elrilix.whitelabel.util

import android.app.Application
import com.elrilix.whitelabel.util.FirebaseLoggingInterceptor.Level
import com.elrilix.whitelabel.util.FirebaseLoggingInterceptor.SkippedEndpoint
import com.elrilix.whitelabel.util.FirebaseLoggingInterceptor.SkippedEndpoint.SkipType
import okhttp3.Interceptor

class ReleaseEnvironment(app: Application, firebaseLogger: FirebaseLogger) : Environment {
    override fun watchReference(obj: Any?) {}

    /**
     * Matching requests to "api-token-auth" are skipped entirely, while for "image_upload" only
     * the request body is skipped.
     */
    override val okHttpInterceptors: List<Interceptor> = listOf(
            FirebaseLoggingInterceptor(
                    Level.ERRORS,
                    firebaseLogger,
                    SkippedEndpoint(
                            "api-token-auth",
                            SkipType.ALL
                    ),
                    SkippedEndpoint(
                            "image_upload",
                            SkipType.REQUEST_BODY
                    )
            )
    )
}
