/*
 * Supplies a ContentResolver by passing a Context to DbModule.provideContentResolver. get asks the
 * Context provider on each call and then calls the module, with no caching. The static
 * provideContentResolver throws if the module returns null, so callers get either a non-null
 * resolver or an exception.
 */
package com.elrilix.whitelabel.dagger;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DbModule_ProvideContentResolverFactory implements Factory<ContentResolver> {
  private final DbModule module;

  private final Provider<Context> contextProvider;

  public DbModule_ProvideContentResolverFactory(
      DbModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(module, contextProvider.get());
  }

  public static DbModule_ProvideContentResolverFactory create(
      DbModule module, Provider<Context> contextProvider) {
    return new DbModule_ProvideContentResolverFactory(module, contextProvider);
  }

  public static ContentResolver provideContentResolver(DbModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideContentResolver(context));
  }
}
