/*
 * Supplies activity-bound objects to the per-activity graph, reading them from the MainActivity
 * passed at construction; the environment binding is cached once per component.
 */
package com.elrilix.whitelabel.dagger

import androidx.appcompat.app.ActionBar
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.util.DaggerOptional
import com.elrilix.whitelabel.util.Environment
import com.google.android.material.appbar.MaterialToolbar
import dagger.Module
import dagger.Provides

@Module
class ActivityModule(val activity: MainActivity) {

    @Provides
    fun provideActionBar(): DaggerOptional<ActionBar> {
        return DaggerOptional(activity.supportActionBar)
    }

    @Provides
    fun provideToolbar(): DaggerOptional<MaterialToolbar> {
        // findViewById returns null when the current layout has no toolbar view, so the result is
        // wrapped in DaggerOptional, like the action bar.
        val toolbar: MaterialToolbar? = activity.findViewById(R.id.toolbar)
        return DaggerOptional(toolbar)
    }

    @ActivityScope
    @Provides
    fun provideEnvironment(): Environment = activity.environment
}
