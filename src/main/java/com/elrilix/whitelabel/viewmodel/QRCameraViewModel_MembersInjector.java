/*
 * Gives a QRCameraViewModel its analytics object, taken from a Dagger provider on each
 * injectMembers call.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QRCameraViewModel_MembersInjector implements MembersInjector<QRCameraViewModel> {
  private final Provider<Analytics> analyticsProvider;

  public QRCameraViewModel_MembersInjector(
      Provider<Analytics> analyticsProvider) {
    // The provider is only stored here.
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<QRCameraViewModel> create(
      Provider<Analytics> analyticsProvider) {
    return new QRCameraViewModel_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(QRCameraViewModel instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAnalytics(QRCameraViewModel instance, Analytics analytics) {
    // Direct assignment; the field has to be visible from this package.
    instance.analytics = analytics;
  }
}
