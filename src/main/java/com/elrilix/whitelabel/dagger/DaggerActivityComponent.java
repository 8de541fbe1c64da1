/*
 * Injects DaggerController instances from an ActivityModule. The Builder requires both the module
 * and an AppComponent before build succeeds, and the constructor stores the module and sets up a
 * memoized Environment provider. On each inject, the action bar and toolbar are fetched straight
 * from the module, while the Environment comes from one cached instance. Every controller injected
 * by the same component therefore shares that Environment.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.controller.base.DaggerController;
import com.elrilix.whitelabel.controller.base.DaggerController_MembersInjector;
import com.elrilix.whitelabel.util.Environment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Set once in initialize. Through DoubleCheck, the first get creates the Environment and later
   * gets return that same object.
   */
  private Provider<Environment> provideEnvironmentProvider;

  private final ActivityModule activityModule;

  private DaggerActivityComponent(ActivityModule activityModuleParam, AppComponent appComponent) {
    this.activityModule = activityModuleParam;
    initialize(activityModuleParam, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ActivityModule activityModuleParam,
      final AppComponent appComponent) {

    this.provideEnvironmentProvider =
        DoubleCheck.provider(ActivityModule_ProvideEnvironmentFactory.create(activityModuleParam));
  }



  @Override
  public void inject(DaggerController daggerController) {
    injectDaggerController(daggerController);
  }

  /**
   * Writes fields in the same order as the members injector, then returns the instance.
   */
  private DaggerController injectDaggerController(DaggerController instance) {
    DaggerController_MembersInjector.injectDaggerOptionalAppbar(
        instance, ActivityModule_ProvideActionBarFactory.provideActionBar(activityModule));
    DaggerController_MembersInjector.injectDaggerOptionalToolbar(
        instance, ActivityModule_ProvideToolbarFactory.provideToolbar(activityModule));
    DaggerController_MembersInjector.injectEnvironment(instance, provideEnvironmentProvider.get());
    return instance;
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private AppComponent appComponent;

    private Builder() {}

    public Builder activityModule(ActivityModule activityModule) {
      // A null argument fails here at once with an exception, not later at build time.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws IllegalStateException if either setter was never called.
     */
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activityModule, ActivityModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerActivityComponent(activityModule, appComponent);
    }
  }
}
