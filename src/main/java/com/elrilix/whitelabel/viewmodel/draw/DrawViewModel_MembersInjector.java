/*
 * Supplies a DrawViewModel with its SharedPreferences by field assignment. The value comes either
 * from the stored provider in injectMembers or from a caller-given value through
 * injectSharedPrefs.
 */
package com.elrilix.whitelabel.viewmodel.draw;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DrawViewModel_MembersInjector implements MembersInjector<DrawViewModel> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  public DrawViewModel_MembersInjector(Provider<SharedPreferences> sharedPrefsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<DrawViewModel> create(
      Provider<SharedPreferences> sharedPrefsProvider) {
    return new DrawViewModel_MembersInjector(sharedPrefsProvider);
  }

  @Override
  public void injectMembers(DrawViewModel instance) {
    // get is called on every injection, so injecting the same instance twice may overwrite the
    // field with whatever the provider returns at that moment.
    instance.sharedPrefs = sharedPrefsProvider.get();
  }

  public static void injectSharedPrefs(
      DrawViewModel instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
