/*
 * Builds and holds the application's object graph using Dagger. A Builder collects five module
 * objects, the private constructor turns them into memoised providers in initialize, and the
 * inject methods hand the resulting objects to the application, activities, services, background
 * jobs and view models. The providers form a chain: context and shared preferences feed the
 * database helpers, those feed the account manager, and all of these feed the network service and
 * the sync manager that most screens receive. Every provider field is wrapped in DoubleCheck, so
 * each of those types exists once per component, while notification use cases are built anew for
 * each injection and analytics and location objects are requested from AppModule each time.
 */
package com.elrilix.whitelabel.dagger;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrilix.whitelabel.App;
import com.elrilix.whitelabel.App_MembersInjector;
import com.elrilix.whitelabel.DeepLinkActivity;
import com.elrilix.whitelabel.MainActivity;
import com.elrilix.whitelabel.MainActivity_MembersInjector;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.db.DbOpenHelper;
import com.elrilix.whitelabel.domain.notification.HandleFirebaseRemoteMessageUseCase;
import com.elrilix.whitelabel.domain.notification.HandleMessageDataUseCase;
import com.elrilix.whitelabel.domain.notification.IssueNotifyUseCase;
import com.elrilix.whitelabel.domain.notification.count.CountNotificationUseCase;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.service.BackgroundSynchJob;
import com.elrilix.whitelabel.service.BackgroundSynchJob_MembersInjector;
import com.elrilix.whitelabel.service.CCSFirebaseMessagingService;
import com.elrilix.whitelabel.service.CCSFirebaseMessagingService_MembersInjector;
import com.elrilix.whitelabel.service.PeriodicBackgroundCheckService;
import com.elrilix.whitelabel.service.PeriodicBackgroundCheckService_MembersInjector;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.AssignExternalManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.Environment;
import com.elrilix.whitelabel.util.FirebaseLogger;
import com.elrilix.whitelabel.util.NotificationHandler;
import com.elrilix.whitelabel.util.ShareManager;
import com.elrilix.whitelabel.util.ViewContainer;
import com.elrilix.whitelabel.viewmodel.AnalyticsViewModel;
import com.elrilix.whitelabel.viewmodel.AnalyticsViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.AssignExternalViewModel;
import com.elrilix.whitelabel.viewmodel.AssignExternalViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.AssignInternalViewModel;
import com.elrilix.whitelabel.viewmodel.AssignInternalViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.AssignToViewModel;
import com.elrilix.whitelabel.viewmodel.AssignToViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.AssignedIssueViewModel;
import com.elrilix.whitelabel.viewmodel.AssignedIssueViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.BatchFinalizeListViewModel;
import com.elrilix.whitelabel.viewmodel.BatchFinalizeListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.BatchReportingListViewModel;
import com.elrilix.whitelabel.viewmodel.BatchReportingListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.CategoryListViewModel;
import com.elrilix.whitelabel.viewmodel.CategoryListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.DeepLinkViewModel;
import com.elrilix.whitelabel.viewmodel.DeepLinkViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.FileCabinetFileListViewModel;
import com.elrilix.whitelabel.viewmodel.FileCabinetFolderListViewModel;
import com.elrilix.whitelabel.viewmodel.FileCabinetFolderListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.FileCabinetViewModel;
import com.elrilix.whitelabel.viewmodel.FileListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ForgotCredentialViewModel;
import com.elrilix.whitelabel.viewmodel.ForgotCredentialViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.FormListViewModel;
import com.elrilix.whitelabel.viewmodel.FormListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.FormViewModel;
import com.elrilix.whitelabel.viewmodel.FormViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.LessonListViewModel;
import com.elrilix.whitelabel.viewmodel.LessonListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.LessonViewModel;
import com.elrilix.whitelabel.viewmodel.LessonViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.LoadingViewModel;
import com.elrilix.whitelabel.viewmodel.LoadingViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.LocationPickerViewModel;
import com.elrilix.whitelabel.viewmodel.LocationPickerViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.LoginViewModel;
import com.elrilix.whitelabel.viewmodel.LoginViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.MainActivityViewModel;
import com.elrilix.whitelabel.viewmodel.MainActivityViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel;
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.NewsViewModel;
import com.elrilix.whitelabel.viewmodel.NewsViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ObservationListViewModel;
import com.elrilix.whitelabel.viewmodel.ObservationListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ObservationViewModel;
import com.elrilix.whitelabel.viewmodel.ObservationViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.OpenIssuesViewModel;
import com.elrilix.whitelabel.viewmodel.OpenIssuesViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel;
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ProcedureListViewModel;
import com.elrilix.whitelabel.viewmodel.ProcessFlowListViewModel;
import com.elrilix.whitelabel.viewmodel.ProjectListViewModel;
import com.elrilix.whitelabel.viewmodel.ProjectListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ProjectViewModel;
import com.elrilix.whitelabel.viewmodel.ProjectViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.QRCameraViewModel;
import com.elrilix.whitelabel.viewmodel.QRCameraViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ReportListViewModel;
import com.elrilix.whitelabel.viewmodel.ReportListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.SignatureViewModel;
import com.elrilix.whitelabel.viewmodel.SketchViewModel;
import com.elrilix.whitelabel.viewmodel.SupportViewModel;
import com.elrilix.whitelabel.viewmodel.SupportViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ToolboxTalkListViewModel;
import com.elrilix.whitelabel.viewmodel.ToolboxTalkListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ToolboxTalkViewModel;
import com.elrilix.whitelabel.viewmodel.ToolboxTalkViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.ToolboxTopicListViewModel;
import com.elrilix.whitelabel.viewmodel.ToolboxTopicListViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.draw.DrawViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.offline_sync.OfflineSyncViewModel;
import com.elrilix.whitelabel.viewmodel.offline_sync.OfflineSyncViewModel_MembersInjector;
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel_MembersInjector;
import com.google.gson.Gson;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements AppComponent by filling fields of objects that callers have already created; it never
 * constructs activities, services or view models. The only way to obtain an instance is
 * Builder.build, because the constructor is private. All shared state lives in the twenty provider
 * fields below plus the stored AppModule.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Application supplied by AppModule. Its only consumer is the environment provider, so it is not
   * created until the Environment is first requested.
   */
  private Provider<Application> provideApplicationProvider;

  /**
   * Config built by ConfigModule from the context provider. It is an input to the network service,
   * the sync manager, the share and assign-external managers, and many view models.
   */
  private Provider<Config> provideConfigProvider;

  /**
   * Context supplied by AppModule. It is the first provider assigned in initialize, because the
   * database, config, network, sync, notification and content-resolver providers all take it as an
   * input.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Environment built from the Application and FirebaseLogger providers. The network service and
   * MainActivity consume it.
   */
  private Provider<Environment> provideEnvironmentProvider;

  /**
   * FirebaseLogger supplied by AppModule and shared by the environment provider and the sync
   * manager.
   */
  private Provider<FirebaseLogger> provideFirebaseLoggerProvider;

  /**
   * SharedPreferences supplied by AppModule. The database helpers, account manager and sync
   * manager all read it, and LoadingViewModel, the drawing view models and the issue view models
   * receive it directly.
   */
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  /**
   * ViewContainer from EnvironmentModule, which takes no other providers. MainActivity is its only
   * recipient.
   */
  private Provider<ViewContainer> provideViewContainerProvider;

  /**
   * Despite its name, this field provides the NotificationHandler type. It feeds both notification
   * use cases and SupportViewModel.
   */
  private Provider<NotificationHandler> provideBadgeNotificationHelperProvider;

  /**
   * SQLiteOpenHelper taken from the DbOpenHelper provider rather than configured on its own. The
   * StorIO provider and the sync manager read it.
   */
  private Provider<SQLiteOpenHelper> provideSQLiteOpenHelperProvider;

  /**
   * DbOpenHelper built from the context and shared preferences providers. It is the root of the
   * database chain, and the account manager and LoadingViewModel also receive it directly.
   */
  private Provider<DbOpenHelper> provideDbOpenHelperProvider;

  /**
   * StorIOSQLite handle built on the SQLiteOpenHelper. Nearly every view model receives it as its
   * db field, so all of them share one database handle per component.
   */
  private Provider<StorIOSQLite> provideSQLiteProvider;

  /**
   * DbMetadataHelper built from the StorIO handle and shared preferences. View models receive it
   * as their dbMetadata field.
   */
  private Provider<DbMetadataHelper> provideDbMetadataHelperProvider;

  /**
   * ContentResolver obtained through DbModule from the context. Only AssignToViewModel and
   * AssignExternalViewModel receive it.
   */
  private Provider<ContentResolver> provideContentResolverProvider;

  /**
   * AccountManager built from shared preferences, DbOpenHelper and StorIO. It must be assigned
   * before the network service and sync manager, because both take it as an input.
   */
  private Provider<AccountManager> provideAccountManagerProvider;

  /**
   * Gson from NetworkModule with no provider inputs. The network service, the sync manager and
   * LoginViewModel all share the same instance.
   */
  private Provider<Gson> provideGsonProvider;

  /**
   * NetworkService built from the context, config, Gson, account manager and environment. A change
   * to any of those inputs' scope would change what the network layer sees.
   */
  private Provider<NetworkService> provideNetworkServiceProvider;

  /**
   * SyncHelper built on the StorIO handle alone. It is an input to the sync manager and is also
   * injected directly into several detail and list view models.
   */
  private Provider<SyncHelper> provideSyncHelperProvider;

  /**
   * SyncManager has the largest set of inputs here: ten providers, covering the database, network,
   * account, config and logging. The first get on this provider creates the object, and every
   * later injection receives that same object.
   */
  private Provider<SyncManager> provideSyncManagerProvider;

  /**
   * ShareManager built from config only and shared by the view models that take a shareManager
   * field.
   */
  private Provider<ShareManager> provideShareManagerProvider;

  /**
   * AssignExternalManager built from config only; ObservationViewModel is its only recipient.
   */
  private Provider<AssignExternalManager> provideAssignExternalManagerProvider;

  /**
   * Kept after construction because the injection methods call AppModule's analytics and location
   * factories directly each time they run. The other four modules are used only while initialize
   * builds providers, so they are not stored.
   */
  private final AppModule appModule;

  /**
   * Reached only from Builder.build, which guarantees that all five module arguments are non-null.
   */
  private DaggerAppComponent(
      AppModule appModuleParam,
      NetworkModule networkModuleParam,
      EnvironmentModule environmentModuleParam,
      ConfigModule configModuleParam,
      DbModule dbModuleParam) {
    // Must be stored before any inject method runs, since the analytics and location calls read
    // this field.
    this.appModule = appModuleParam;
    // Runs inside the constructor so that every provider field is assigned before any inject
    // method can be called on the new component.
    initialize(appModuleParam, networkModuleParam, environmentModuleParam, configModuleParam,
        dbModuleParam);

  }

  /**
   * Usual entry point: set at least appModule on the returned Builder, then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new CountNotificationUseCase on every call. Only its two inputs, the notification
   * handler and the account manager, are shared singletons. MainActivity receives one such
   * instance, and each HandleMessageDataUseCase builds another.
   */
  private CountNotificationUseCase countNotificationUseCase() {return
        new CountNotificationUseCase(provideBadgeNotificationHelperProvider.get(),provideAccountManagerProvider.get())
      ;}
  /**
   * Creates a new IssueNotifyUseCase per call around the shared notification handler.
   */
  private IssueNotifyUseCase issueNotifyUseCase() {return
        new IssueNotifyUseCase(provideBadgeNotificationHelperProvider.get())
      ;}
  /**
   * Combines a freshly built count use case and issue-notify use case. Two callers therefore never
   * share these objects, even though the objects inside them are shared.
   */
  private HandleMessageDataUseCase handleMessageDataUseCase() {return
        new HandleMessageDataUseCase(countNotificationUseCase(),issueNotifyUseCase())
      ;}
  /**
   * Top of the notification chain used by the messaging service. One call builds
   * HandleMessageDataUseCase, which builds CountNotificationUseCase and IssueNotifyUseCase. That
   * is four new use-case objects per call, all wrapped around the same notification handler and
   * account manager.
   */
  private HandleFirebaseRemoteMessageUseCase handleFirebaseRemoteMessageUseCase() {return
        new HandleFirebaseRemoteMessageUseCase(handleMessageDataUseCase(),provideAccountManagerProvider.get())
      ;}
  /**
   * Assigns the providers in dependency order. Each factory receives the current value of every
   * field it needs, so a provider must be assigned before any line that passes it on. For example,
   * moving the context line below the DbOpenHelper line would hand that factory a null provider.
   * DoubleCheck makes each provider create its object on the first get and return that same object
   * afterwards.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final NetworkModule networkModuleParam,
      final EnvironmentModule environmentModuleParam, final ConfigModule configModuleParam,
      final DbModule dbModuleParam) {
    // Context and shared preferences come first because the database line that follows needs both
    // of them.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
    this.provideSharedPreferencesProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferencesFactory.create(appModuleParam));
    // DbOpenHelper depends on the two providers assigned just above.
    this.provideDbOpenHelperProvider = DoubleCheck.provider(DbModule_ProvideDbOpenHelperFactory.create(dbModuleParam, provideContextProvider, provideSharedPreferencesProvider));
    // The SQLiteOpenHelper comes from the DbOpenHelper, and the StorIO handle on the next line
    // comes from this helper. These three lines must therefore stay in this order.
    this.provideSQLiteOpenHelperProvider = DoubleCheck.provider(DbModule_ProvideSQLiteOpenHelperFactory.create(dbModuleParam, provideDbOpenHelperProvider));
    this.provideSQLiteProvider = DoubleCheck.provider(DbModule_ProvideSQLiteFactory.create(dbModuleParam, provideSQLiteOpenHelperProvider));
    // Config needs only the context, but it has to be assigned before the network, sync, share and
    // assign-external lines that pass it.
    this.provideConfigProvider = DoubleCheck.provider(ConfigModule_ProvideConfigFactory.create(configModuleParam, provideContextProvider));
    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(networkModuleParam));
    // The account manager needs the whole database chain, so it sits after the StorIO line and
    // before the network service line.
    this.provideAccountManagerProvider = DoubleCheck.provider(AppModule_ProvideAccountManagerFactory.create(appModuleParam, provideSharedPreferencesProvider, provideDbOpenHelperProvider, provideSQLiteProvider));
    this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModuleParam));
    this.provideFirebaseLoggerProvider = DoubleCheck.provider(AppModule_ProvideFirebaseLoggerFactory.create(appModuleParam));
    // The environment uses the application and logger providers from the two preceding lines.
    this.provideEnvironmentProvider = DoubleCheck.provider(EnvironmentModule_ProvideEnvironmentFactory.create(environmentModuleParam, provideApplicationProvider, provideFirebaseLoggerProvider));
    // The network service must follow the context, config, Gson, account manager and environment
    // assignments, since it receives all five.
    this.provideNetworkServiceProvider = DoubleCheck.provider(NetworkModule_ProvideNetworkServiceFactory.create(networkModuleParam, provideContextProvider, provideConfigProvider, provideGsonProvider, provideAccountManagerProvider, provideEnvironmentProvider));
    this.provideSyncHelperProvider = DoubleCheck.provider(NetworkModule_ProvideSyncHelperFactory.create(networkModuleParam, provideSQLiteProvider));
    // The sync manager is assigned after every one of its ten input providers, including the
    // network service and sync helper from the two previous lines.
    this.provideSyncManagerProvider = DoubleCheck.provider(NetworkModule_ProvideSyncManagerFactory.create(networkModuleParam, provideContextProvider, provideSQLiteProvider, provideSQLiteOpenHelperProvider, provideNetworkServiceProvider, provideGsonProvider, provideSharedPreferencesProvider, provideAccountManagerProvider, provideConfigProvider, provideFirebaseLoggerProvider, provideSyncHelperProvider));
    // The remaining providers depend only on the context, config, StorIO handle or shared
    // preferences assigned above, so their order among themselves does not matter.
    this.provideViewContainerProvider = DoubleCheck.provider(EnvironmentModule_ProvideViewContainerFactory.create(environmentModuleParam));
    this.provideBadgeNotificationHelperProvider = DoubleCheck.provider(AppModule_ProvideBadgeNotificationHelperFactory.create(appModuleParam, provideContextProvider));
    this.provideDbMetadataHelperProvider = DoubleCheck.provider(DbModule_ProvideDbMetadataHelperFactory.create(dbModuleParam, provideSQLiteProvider, provideSharedPreferencesProvider));
    this.provideShareManagerProvider = DoubleCheck.provider(NetworkModule_ProvideShareManagerFactory.create(networkModuleParam, provideConfigProvider));
    this.provideAssignExternalManagerProvider = DoubleCheck.provider(NetworkModule_ProvideAssignExternalManagerFactory.create(networkModuleParam, provideConfigProvider));
    this.provideContentResolverProvider = DoubleCheck.provider(DbModule_ProvideContentResolverFactory.create(dbModuleParam, provideContextProvider));
  }

  /**
   * Each public inject overload with a body forwards to a matching private method. Java picks the
   * overload from the declared type of the argument, so an object receives only the fields of the
   * overload that matches the type it is passed as.
   */
  @Override
  public void inject(App app) {
    injectApp(app);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(MainActivityViewModel mainActivityViewModel) {
    injectMainActivityViewModel(mainActivityViewModel);
  }

  @Override
  public void inject(DeepLinkViewModel deepLinkViewModel) {
    injectDeepLinkViewModel(deepLinkViewModel);
  }

  @Override
  public void inject(MainMenuViewModel mainMenuViewModel) {
    injectMainMenuViewModel(mainMenuViewModel);
  }

  @Override
  public void inject(ForgotCredentialViewModel forgotCredentialViewModel) {
    injectForgotCredentialViewModel(forgotCredentialViewModel);
  }

  @Override
  public void inject(LoginViewModel loginViewModel) {
    injectLoginViewModel(loginViewModel);
  }

  @Override
  public void inject(NewsViewModel newsViewModel) {
    injectNewsViewModel(newsViewModel);
  }

  @Override
  public void inject(LoadingViewModel loadingViewModel) {
    injectLoadingViewModel(loadingViewModel);
  }

  @Override
  public void inject(FileCabinetViewModel fileCabinetViewModel) {
    injectFileCabinetViewModel(fileCabinetViewModel);
  }

  @Override
  public void inject(ProcedureListViewModel procedureListViewModel) {
    injectProcedureListViewModel(procedureListViewModel);
  }

  @Override
  public void inject(ProcessFlowListViewModel processFlowListViewModel) {
    injectProcessFlowListViewModel(processFlowListViewModel);
  }

  @Override
  public void inject(ProjectListViewModel projectListViewModel) {
    injectProjectListViewModel(projectListViewModel);
  }

  @Override
  public void inject(ProjectViewModel projectViewModel) {
    injectProjectViewModel(projectViewModel);
  }

  @Override
  public void inject(CategoryListViewModel categoryListViewModel) {
    injectCategoryListViewModel(categoryListViewModel);
  }

  @Override
  public void inject(ObservationViewModel observationViewModel) {
    injectObservationViewModel(observationViewModel);
  }

  @Override
  public void inject(AssignedIssueViewModel assignedIssueViewModel) {
    injectAssignedIssueViewModel(assignedIssueViewModel);
  }

  @Override
  public void inject(ObservationListViewModel observationListViewModel) {
    injectObservationListViewModel(observationListViewModel);
  }

  @Override
  public void inject(FormListViewModel formListViewModel) {
    injectFormListViewModel(formListViewModel);
  }

  @Override
  public void inject(ReportListViewModel reportListViewModel) {
    injectReportListViewModel(reportListViewModel);
  }

  @Override
  public void inject(AssignToViewModel assignToViewModel) {
    injectAssignToViewModel(assignToViewModel);
  }

  @Override
  public void inject(AnalyticsViewModel analyticsViewModel) {
    injectAnalyticsViewModel(analyticsViewModel);
  }

  @Override
  public void inject(FormViewModel formViewModel) {
    injectFormViewModel(formViewModel);
  }

  @Override
  public void inject(SupportViewModel supportViewModel) {
    injectSupportViewModel(supportViewModel);
  }

  @Override
  public void inject(LocationPickerViewModel locationPickerViewModel) {
    injectLocationPickerViewModel(locationPickerViewModel);
  }

  @Override
  public void inject(LessonListViewModel lessonListViewModel) {
    injectLessonListViewModel(lessonListViewModel);
  }

  @Override
  public void inject(LessonViewModel lessonViewModel) {
    injectLessonViewModel(lessonViewModel);
  }

  @Override
  public void inject(OpenIssuesViewModel openIssuesViewModel) {
    injectOpenIssuesViewModel(openIssuesViewModel);
  }

  @Override
  public void inject(PhotoViewerViewModel photoViewerViewModel) {
    injectPhotoViewerViewModel(photoViewerViewModel);
  }

  @Override
  public void inject(SignatureViewModel signatureViewModel) {
    injectSignatureViewModel(signatureViewModel);
  }

  @Override
  public void inject(SketchViewModel sketchViewModel) {
    injectSketchViewModel(sketchViewModel);
  }

  @Override
  public void inject(ToolboxTopicListViewModel toolboxTopicListViewModel) {
    injectToolboxTopicListViewModel(toolboxTopicListViewModel);
  }

  @Override
  public void inject(ToolboxTalkListViewModel toolboxTalkListViewModel) {
    injectToolboxTalkListViewModel(toolboxTalkListViewModel);
  }

  @Override
  public void inject(ToolboxTalkViewModel toolboxTalkViewModel) {
    injectToolboxTalkViewModel(toolboxTalkViewModel);
  }

  @Override
  public void inject(BatchReportingListViewModel batchReportingListViewModel) {
    injectBatchReportingListViewModel(batchReportingListViewModel);
  }

  @Override
  public void inject(BatchFinalizeListViewModel batchFinalizeListViewModel) {
    injectBatchFinalizeListViewModel(batchFinalizeListViewModel);
  }

  @Override
  public void inject(AssignInternalViewModel assignInternalViewModel) {
    injectAssignInternalViewModel(assignInternalViewModel);
  }

  @Override
  public void inject(AssignExternalViewModel assignExternalViewModel) {
    injectAssignExternalViewModel(assignExternalViewModel);
  }

  @Override
  public void inject(FileCabinetFolderListViewModel fileCabinetFolderListViewModel) {
    injectFileCabinetFolderListViewModel(fileCabinetFolderListViewModel);
  }

  @Override
  public void inject(FileCabinetFileListViewModel fileCabinetFileListViewModel) {
    injectFileCabinetFileListViewModel(fileCabinetFileListViewModel);
  }

  /**
   * The messaging service is the only consumer of the full notification use-case chain built by
   * handleFirebaseRemoteMessageUseCase.
   */
  @Override
  public void inject(CCSFirebaseMessagingService ccsFirebaseMessagingService) {
    injectCCSFirebaseMessagingService(ccsFirebaseMessagingService);
  }

  @Override
  public void inject(OfflineSyncViewModel offlineSyncViewModel) {
    injectOfflineSyncViewModel(offlineSyncViewModel);
  }

  @Override
  public void inject(QRCameraViewModel qrCameraViewModel) {
    injectQRCameraViewModel(qrCameraViewModel);
  }

  /**
   * Background job and periodic service both use their overloads only to obtain the shared sync
   * manager.
   */
  @Override
  public void inject(BackgroundSynchJob backgroundSynchJob) {
    injectBackgroundSynchJob(backgroundSynchJob);
  }

  @Override
  public void inject(PeriodicBackgroundCheckService periodicBackgroundCheckService) {
    injectPeriodicBackgroundCheckService(periodicBackgroundCheckService);
  }

  @Override
  public void inject(DeepLinkActivity deepLinkActivity) {
    // Nothing to inject.
  }

  /**
   * Gives the application the shared sync manager, which is created here if nothing has requested
   * it yet. Analytics is requested from AppModule on each call, and this component does not cache
   * the result.
   */
  private App injectApp(App instance) {
    App_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    App_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * MainActivity receives seven fields: six shared singletons plus its own
   * CountNotificationUseCase. That use case is a separate instance from the one built inside the
   * messaging service's chain.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectEnvironment(instance, provideEnvironmentProvider.get());
    MainActivity_MembersInjector.injectViewContainer(instance, provideViewContainerProvider.get());
    MainActivity_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    MainActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    MainActivity_MembersInjector.injectNetworkService(instance, provideNetworkServiceProvider.get());
    MainActivity_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    MainActivity_MembersInjector.injectCountNotificationUseCase(instance, countNotificationUseCase());
    return instance;
  }

  /**
   * This view model gets the same sync manager, account manager and metadata helper objects as the
   * screens and services injected elsewhere in this component.
   */
  private MainActivityViewModel injectMainActivityViewModel(MainActivityViewModel instance) {
    MainActivityViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    MainActivityViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    MainActivityViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    return instance;
  }

  /**
   * Needs only the account manager, which is created here, together with the database chain behind
   * it, if it does not exist yet.
   */
  private DeepLinkViewModel injectDeepLinkViewModel(DeepLinkViewModel instance) {
    DeepLinkViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    return instance;
  }

  /**
   * The three CheckUpdatesViewModel_MembersInjector calls set the same sync manager, network
   * service and metadata helper that LoginViewModel and LoadingViewModel receive.
   * MainMenuViewModel_MembersInjector then adds config and analytics.
   */
  private MainMenuViewModel injectMainMenuViewModel(MainMenuViewModel instance) {
    CheckUpdatesViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectService(instance, provideNetworkServiceProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    MainMenuViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    MainMenuViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Receives only the network service, so the first injection of this screen creates the network
   * service and its inputs unless they already exist.
   */
  private ForgotCredentialViewModel injectForgotCredentialViewModel(
      ForgotCredentialViewModel instance) {
    ForgotCredentialViewModel_MembersInjector.injectService(instance, provideNetworkServiceProvider.get());
    return instance;
  }

  /**
   * Receives the same three CheckUpdatesViewModel_MembersInjector fields first, then its own Gson,
   * context and account manager.
   */
  private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
    CheckUpdatesViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectService(instance, provideNetworkServiceProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    LoginViewModel_MembersInjector.injectGson(instance, provideGsonProvider.get());
    LoginViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    LoginViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    return instance;
  }

  /**
   * Reads the database through the shared StorIO handle and metadata helper, and shares content
   * through the ShareManager built from config.
   */
  private NewsViewModel injectNewsViewModel(NewsViewModel instance) {
    NewsViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    NewsViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    NewsViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    NewsViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    return instance;
  }

  /**
   * Besides the three CheckUpdatesViewModel_MembersInjector fields, this view model gets both the
   * StorIO handle and the underlying DbOpenHelper, plus config, account manager and shared
   * preferences. That makes nine fields, all drawn from the same singletons.
   */
  private LoadingViewModel injectLoadingViewModel(LoadingViewModel instance) {
    CheckUpdatesViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectService(instance, provideNetworkServiceProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    LoadingViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    LoadingViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    LoadingViewModel_MembersInjector.injectDbHelper(instance, provideDbOpenHelperProvider.get());
    LoadingViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    LoadingViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    LoadingViewModel_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
    return instance;
  }

  /**
   * FileListViewModel_MembersInjector applies the same five fields to FileCabinetViewModel,
   * ProcedureListViewModel, ProcessFlowListViewModel and FileCabinetFileListViewModel. A change to
   * that injector's fields therefore affects all four list screens together.
   */
  private FileCabinetViewModel injectFileCabinetViewModel(FileCabinetViewModel instance) {
    FileListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    FileListViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    FileListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    FileListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    FileListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Same five FileListViewModel_MembersInjector fields as the other file-list screens.
   */
  private ProcedureListViewModel injectProcedureListViewModel(ProcedureListViewModel instance) {
    FileListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    FileListViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    FileListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    FileListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    FileListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Same five FileListViewModel_MembersInjector fields as the other file-list screens.
   */
  private ProcessFlowListViewModel injectProcessFlowListViewModel(
      ProcessFlowListViewModel instance) {
    FileListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    FileListViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    FileListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    FileListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    FileListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Project list receives the database, sync manager, account manager and config, but no
   * analytics.
   */
  private ProjectListViewModel injectProjectListViewModel(ProjectListViewModel instance) {
    ProjectListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ProjectListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    ProjectListViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    ProjectListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    return instance;
  }

  /**
   * Gets the database, config and an analytics object that is requested from AppModule during this
   * call.
   */
  private ProjectViewModel injectProjectViewModel(ProjectViewModel instance) {
    ProjectViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ProjectViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    ProjectViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Category list combines the database with the metadata helper, sync manager, config and
   * analytics.
   */
  private CategoryListViewModel injectCategoryListViewModel(CategoryListViewModel instance) {
    CategoryListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    CategoryListViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    CategoryListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    CategoryListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    CategoryListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Receives ten fields. Eight are shared singletons; the location service and analytics come from
   * AppModule calls made during this injection. It is the only recipient of the assign-external
   * manager.
   */
  private ObservationViewModel injectObservationViewModel(ObservationViewModel instance) {
    ObservationViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ObservationViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    ObservationViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    ObservationViewModel_MembersInjector.injectAssignExternalManager(instance, provideAssignExternalManagerProvider.get());
    ObservationViewModel_MembersInjector.injectLocationService(instance, AppModule_ProvideLocationServiceFactory.provideLocationService(appModule));
    ObservationViewModel_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    ObservationViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    ObservationViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    ObservationViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    ObservationViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Same set as ObservationViewModel except the assign-external manager and analytics, giving
   * eight fields.
   */
  private AssignedIssueViewModel injectAssignedIssueViewModel(AssignedIssueViewModel instance) {
    AssignedIssueViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    AssignedIssueViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    AssignedIssueViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    AssignedIssueViewModel_MembersInjector.injectLocationService(instance, AppModule_ProvideLocationServiceFactory.provideLocationService(appModule));
    AssignedIssueViewModel_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    AssignedIssueViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    AssignedIssueViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    AssignedIssueViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    return instance;
  }

  /**
   * Observation list needs the database, sync manager, config and analytics, without the metadata
   * helper.
   */
  private ObservationListViewModel injectObservationListViewModel(
      ObservationListViewModel instance) {
    ObservationListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ObservationListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    ObservationListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    ObservationListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Form list takes the account manager in addition to the database, metadata helper, sync manager
   * and config.
   */
  private FormListViewModel injectFormListViewModel(FormListViewModel instance) {
    FormListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    FormListViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    FormListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    FormListViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    FormListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    return instance;
  }

  /**
   * Report list gets the database, metadata helper, sync manager and analytics, but no config.
   */
  private ReportListViewModel injectReportListViewModel(ReportListViewModel instance) {
    ReportListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ReportListViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    ReportListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    ReportListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Receives the content resolver alongside the database and sync manager; AssignExternalViewModel
   * is the only other view model that gets it.
   */
  private AssignToViewModel injectAssignToViewModel(AssignToViewModel instance) {
    AssignToViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    AssignToViewModel_MembersInjector.injectContentResolver(instance, provideContentResolverProvider.get());
    AssignToViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    return instance;
  }

  /**
   * Gets the context, database and config only; despite its name it is not given the analytics
   * object.
   */
  private AnalyticsViewModel injectAnalyticsViewModel(AnalyticsViewModel instance) {
    AnalyticsViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    AnalyticsViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    AnalyticsViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    return instance;
  }

  /**
   * Form view model gets eight fields. The location service and analytics are requested from
   * AppModule during this call, and the rest are shared singletons.
   */
  private FormViewModel injectFormViewModel(FormViewModel instance) {
    FormViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    FormViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    FormViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    FormViewModel_MembersInjector.injectLocationService(instance, AppModule_ProvideLocationServiceFactory.provideLocationService(appModule));
    FormViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    FormViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    FormViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    FormViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Support view model is the only view model handed the notification handler; it also gets the
   * network service and account manager.
   */
  private SupportViewModel injectSupportViewModel(SupportViewModel instance) {
    SupportViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    SupportViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    SupportViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    SupportViewModel_MembersInjector.injectService(instance, provideNetworkServiceProvider.get());
    SupportViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    SupportViewModel_MembersInjector.injectNotificationHandler(instance, provideBadgeNotificationHelperProvider.get());
    SupportViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Needs only the context and the sync manager.
   */
  private LocationPickerViewModel injectLocationPickerViewModel(LocationPickerViewModel instance) {
    LocationPickerViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    LocationPickerViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    return instance;
  }

  /**
   * Lesson list receives seven fields, including the sync helper and share manager.
   */
  private LessonListViewModel injectLessonListViewModel(LessonListViewModel instance) {
    LessonListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    LessonListViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    LessonListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    LessonListViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    LessonListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    LessonListViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    LessonListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Lesson view model mirrors the form and toolbox talk view models, with a location service
   * requested from AppModule on each injection.
   */
  private LessonViewModel injectLessonViewModel(LessonViewModel instance) {
    LessonViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    LessonViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    LessonViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    LessonViewModel_MembersInjector.injectLocationService(instance, AppModule_ProvideLocationServiceFactory.provideLocationService(appModule));
    LessonViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    LessonViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    LessonViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    LessonViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Open issues receives the account manager first, then the database, sync manager, config and
   * analytics.
   */
  private OpenIssuesViewModel injectOpenIssuesViewModel(OpenIssuesViewModel instance) {
    OpenIssuesViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    OpenIssuesViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    OpenIssuesViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    OpenIssuesViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    OpenIssuesViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Photo viewer needs only the shared StorIO handle.
   */
  private PhotoViewerViewModel injectPhotoViewerViewModel(PhotoViewerViewModel instance) {
    PhotoViewerViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    return instance;
  }

  /**
   * SignatureViewModel and SketchViewModel both go through DrawViewModel_MembersInjector and
   * receive only shared preferences.
   */
  private SignatureViewModel injectSignatureViewModel(SignatureViewModel instance) {
    DrawViewModel_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    return instance;
  }

  private SketchViewModel injectSketchViewModel(SketchViewModel instance) {
    DrawViewModel_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    return instance;
  }

  /**
   * Toolbox topic list receives the database, metadata helper, sync manager, account manager and
   * config.
   */
  private ToolboxTopicListViewModel injectToolboxTopicListViewModel(
      ToolboxTopicListViewModel instance) {
    ToolboxTopicListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ToolboxTopicListViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    ToolboxTopicListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    ToolboxTopicListViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    ToolboxTopicListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    return instance;
  }

  /**
   * Toolbox talk list adds the sync helper to the database, sync manager, account manager and
   * config.
   */
  private ToolboxTalkListViewModel injectToolboxTalkListViewModel(
      ToolboxTalkListViewModel instance) {
    ToolboxTalkListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ToolboxTalkListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    ToolboxTalkListViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    ToolboxTalkListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    ToolboxTalkListViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    return instance;
  }

  /**
   * Toolbox talk view model receives nine fields, including a location service and analytics
   * requested from AppModule during this call.
   */
  private ToolboxTalkViewModel injectToolboxTalkViewModel(ToolboxTalkViewModel instance) {
    ToolboxTalkViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    ToolboxTalkViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    ToolboxTalkViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    ToolboxTalkViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    ToolboxTalkViewModel_MembersInjector.injectLocationService(instance, AppModule_ProvideLocationServiceFactory.provideLocationService(appModule));
    ToolboxTalkViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    ToolboxTalkViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    ToolboxTalkViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    ToolboxTalkViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Batch reporting gets six fields, including the context and account manager.
   */
  private BatchReportingListViewModel injectBatchReportingListViewModel(
      BatchReportingListViewModel instance) {
    BatchReportingListViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    BatchReportingListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    BatchReportingListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    BatchReportingListViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    BatchReportingListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    BatchReportingListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Batch finalize gets nine fields, and is one of the few view models that also receives the
   * network service.
   */
  private BatchFinalizeListViewModel injectBatchFinalizeListViewModel(
      BatchFinalizeListViewModel instance) {
    BatchFinalizeListViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectShareManager(instance, provideShareManagerProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectService(instance, provideNetworkServiceProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectSyncHelper(instance, provideSyncHelperProvider.get());
    BatchFinalizeListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Internal assignment needs the database, metadata helper and sync manager.
   */
  private AssignInternalViewModel injectAssignInternalViewModel(
      AssignInternalViewModel instance) {
    AssignInternalViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    AssignInternalViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    AssignInternalViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    return instance;
  }

  /**
   * External assignment adds the content resolver to the three fields used for internal
   * assignment.
   */
  private AssignExternalViewModel injectAssignExternalViewModel(
      AssignExternalViewModel instance) {
    AssignExternalViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    AssignExternalViewModel_MembersInjector.injectDbMetadata(instance, provideDbMetadataHelperProvider.get());
    AssignExternalViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    AssignExternalViewModel_MembersInjector.injectContentResolver(instance, provideContentResolverProvider.get());
    return instance;
  }

  /**
   * Folder list uses its own injector and gets the database, sync manager and analytics, but no
   * context or config.
   */
  private FileCabinetFolderListViewModel injectFileCabinetFolderListViewModel(
      FileCabinetFolderListViewModel instance) {
    FileCabinetFolderListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    FileCabinetFolderListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    FileCabinetFolderListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * Same five FileListViewModel_MembersInjector fields as the other file-list screens.
   */
  private FileCabinetFileListViewModel injectFileCabinetFileListViewModel(
      FileCabinetFileListViewModel instance) {
    FileListViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    FileListViewModel_MembersInjector.injectContext(instance, provideContextProvider.get());
    FileListViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    FileListViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    FileListViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * The messaging service receives the network service, account manager and database. It also gets
   * a handler chain whose four use-case objects are created anew by this call.
   */
  private CCSFirebaseMessagingService injectCCSFirebaseMessagingService(
      CCSFirebaseMessagingService instance) {
    CCSFirebaseMessagingService_MembersInjector.injectService(instance, provideNetworkServiceProvider.get());
    CCSFirebaseMessagingService_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
    CCSFirebaseMessagingService_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    CCSFirebaseMessagingService_MembersInjector.injectHandleFirebaseRemoteMessageUseCase(instance, handleFirebaseRemoteMessageUseCase());
    return instance;
  }

  /**
   * Offline sync receives the sync manager, database, config and analytics.
   */
  private OfflineSyncViewModel injectOfflineSyncViewModel(OfflineSyncViewModel instance) {
    OfflineSyncViewModel_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    OfflineSyncViewModel_MembersInjector.injectDb(instance, provideSQLiteProvider.get());
    OfflineSyncViewModel_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    OfflineSyncViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * The QR camera view model gets only analytics, requested from AppModule on each injection.
   */
  private QRCameraViewModel injectQRCameraViewModel(QRCameraViewModel instance) {
    QRCameraViewModel_MembersInjector.injectAnalytics(instance, AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule));
    return instance;
  }

  /**
   * The background job receives only the shared sync manager. Because DoubleCheck memoises it, the
   * job works with the same object that the App and the screens received.
   */
  private BackgroundSynchJob injectBackgroundSynchJob(BackgroundSynchJob instance) {
    BackgroundSynchJob_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    return instance;
  }

  /**
   * The periodic service likewise receives the single shared sync manager.
   */
  private PeriodicBackgroundCheckService injectPeriodicBackgroundCheckService(
      PeriodicBackgroundCheckService instance) {
    PeriodicBackgroundCheckService_MembersInjector.injectSyncManager(instance, provideSyncManagerProvider.get());
    return instance;
  }

  /**
   * A mutable holder for the five modules. Each setter rejects null through
   * Preconditions.checkNotNull and returns the builder so that calls can be chained.
   */
  public static final class Builder {
    /**
     * Required module: build fails if it is still null. It is also the only module the finished
     * component keeps.
     */
    private AppModule appModule;

    private NetworkModule networkModule;

    private EnvironmentModule environmentModule;

    private ConfigModule configModule;

    private DbModule dbModule;

    private Builder() {
    }

    /**
     * Setting a module twice keeps the last value passed.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder environmentModule(EnvironmentModule environmentModule) {
      this.environmentModule = Preconditions.checkNotNull(environmentModule);
      return this;
    }

    public Builder configModule(ConfigModule configModule) {
      this.configModule = Preconditions.checkNotNull(configModule);
      return this;
    }

    public Builder dbModule(DbModule dbModule) {
      this.dbModule = Preconditions.checkNotNull(dbModule);
      return this;
    }

    /**
     * Validates the required module, fills in defaults for the optional ones, and creates the
     * component.
     */
    public AppComponent build() {
      // Throws IllegalStateException when appModule was never set, because no default instance is
      // created for it below.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Each unset optional module gets a new no-argument instance. For example,
      // builder().appModule(m).build() uses a new NetworkModule, EnvironmentModule, ConfigModule
      // and DbModule.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (environmentModule == null) {
        this.environmentModule = new EnvironmentModule();
      }
      if (configModule == null) {
        this.configModule = new ConfigModule();
      }
      if (dbModule == null) {
        this.dbModule = new DbModule();
      }
      // Each call returns a separate component with its own memoised providers, so building twice
      // yields two independent graphs, for example two distinct SyncManager objects. The defaults
      // assigned above stay in this builder, so a second build reuses those same module objects.
      return new DaggerAppComponent(appModule, networkModule, environmentModule, configModule, dbModule);
    }
  }
}
