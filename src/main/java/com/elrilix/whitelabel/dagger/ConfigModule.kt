/*
 * Provides one Config per singleton component, built from the injected Context's resources.
 */
package com.elrilix.whitelabel.dagger

import android.content.Context
import com.elrilix.whitelabel.util.Config
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ConfigModule {

    @Singleton
    @Provides
    fun provideConfig(context: Context): Config = Config(context.resources)
}
