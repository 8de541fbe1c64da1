/*
 * Builds NotificationHandler objects for Dagger, passing each new handler the Context that the
 * stored provider returns.
 */
package com.elrilix.whitelabel.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationHandler_Factory implements Factory<NotificationHandler> {
  private final Provider<Context> contextProvider;

  public NotificationHandler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationHandler get() {
    // Every call makes a new handler from a freshly provided Context.
    return newInstance(contextProvider.get());
  }

  public static NotificationHandler_Factory create(Provider<Context> contextProvider) {
    return new NotificationHandler_Factory(contextProvider);
  }

  public static NotificationHandler newInstance(Context context) {
    return new NotificationHandler(context);
  }
}
