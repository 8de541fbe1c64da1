/*
 * Binds Environment to ReleaseEnvironment, built from the application and the Firebase logger, and
 * supplies the default ViewContainer, with one instance of each per component.
 */
package com.elrilix.whitelabel.dagger

import android.app.Application
import com.elrilix.whitelabel.util.Environment
import com.elrilix.whitelabel.util.FirebaseLogger
import com.elrilix.whitelabel.util.ReleaseEnvironment
import com.elrilix.whitelabel.util.ViewContainer
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class EnvironmentModule {

    @Provides @Singleton
    fun provideEnvironment(app: Application, firebaseLogger: FirebaseLogger): Environment {
        return ReleaseEnvironment(app, firebaseLogger)
    }

    @Provides @Singleton
    fun provideViewContainer(): ViewContainer {
        return ViewContainer.DEFAULT
    }


}
