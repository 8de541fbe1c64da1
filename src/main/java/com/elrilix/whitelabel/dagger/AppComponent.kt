/*
 * Root singleton Dagger graph built from the app, network, environment, config and database
 * modules. It declares only members-injection methods. Each call fills the @Inject fields and
 * methods of the object passed in, covering the application, the two activities, the view models
 * and the background services. Dagger resolves injection by the declared parameter type, so every
 * concrete class that needs injection has its own method here.
 */
package com.elrilix.whitelabel.dagger

import com.elrilix.whitelabel.App
import com.elrilix.whitelabel.DeepLinkActivity
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.service.BackgroundSynchJob
import com.elrilix.whitelabel.service.CCSFirebaseMessagingService
import com.elrilix.whitelabel.service.PeriodicBackgroundCheckService
import com.elrilix.whitelabel.viewmodel.AnalyticsViewModel
import com.elrilix.whitelabel.viewmodel.AssignExternalViewModel
import com.elrilix.whitelabel.viewmodel.AssignInternalViewModel
import com.elrilix.whitelabel.viewmodel.AssignToViewModel
import com.elrilix.whitelabel.viewmodel.AssignedIssueViewModel
import com.elrilix.whitelabel.viewmodel.BatchFinalizeListViewModel
import com.elrilix.whitelabel.viewmodel.BatchReportingListViewModel
import com.elrilix.whitelabel.viewmodel.CategoryListViewModel
import com.elrilix.whitelabel.viewmodel.DeepLinkViewModel
import com.elrilix.whitelabel.viewmodel.FileCabinetFileListViewModel
import com.elrilix.whitelabel.viewmodel.FileCabinetFolderListViewModel
import com.elrilix.whitelabel.viewmodel.FileCabinetViewModel
import com.elrilix.whitelabel.viewmodel.ForgotCredentialViewModel
import com.elrilix.whitelabel.viewmodel.FormListViewModel
import com.elrilix.whitelabel.viewmodel.FormViewModel
import com.elrilix.whitelabel.viewmodel.LessonListViewModel
import com.elrilix.whitelabel.viewmodel.LessonViewModel
import com.elrilix.whitelabel.viewmodel.LoadingViewModel
import com.elrilix.whitelabel.viewmodel.LocationPickerViewModel
import com.elrilix.whitelabel.viewmodel.LoginViewModel
import com.elrilix.whitelabel.viewmodel.MainActivityViewModel
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel
import com.elrilix.whitelabel.viewmodel.NewsViewModel
import com.elrilix.whitelabel.viewmodel.ObservationListViewModel
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import com.elrilix.whitelabel.viewmodel.OpenIssuesViewModel
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.viewmodel.ProcedureListViewModel
import com.elrilix.whitelabel.viewmodel.ProcessFlowListViewModel
import com.elrilix.whitelabel.viewmodel.ProjectListViewModel
import com.elrilix.whitelabel.viewmodel.ProjectViewModel
import com.elrilix.whitelabel.viewmodel.QRCameraViewModel
import com.elrilix.whitelabel.viewmodel.ReportListViewModel
import com.elrilix.whitelabel.viewmodel.SignatureViewModel
import com.elrilix.whitelabel.viewmodel.SketchViewModel
import com.elrilix.whitelabel.viewmodel.SupportViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTalkListViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTalkViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTopicListViewModel
import com.elrilix.whitelabel.viewmodel.offline_sync.OfflineSyncViewModel
import dagger.Component
import javax.inject.Singleton

@Singleton()
@Component(modules = [AppModule::class, NetworkModule::class, EnvironmentModule::class, ConfigModule::class, DbModule::class])
interface AppComponent {
    fun inject(app: App)

    fun inject(activity: MainActivity)

    fun inject(activity: DeepLinkActivity)

    fun inject(viewModel: FormListViewModel)

    fun inject(viewModel: FormViewModel)

    fun inject(viewModel: AssignExternalViewModel)

    fun inject(viewModel: AssignInternalViewModel)

    fun inject(viewModel: AssignToViewModel)

    fun inject(viewModel: AssignedIssueViewModel)

    fun inject(viewModel: AnalyticsViewModel)

    fun inject(viewModel: BatchFinalizeListViewModel)

    fun inject(viewModel: DeepLinkViewModel)

    fun inject(viewModel: FileCabinetViewModel)

    fun inject(viewModel: FileCabinetFileListViewModel)

    fun inject(viewModel: FileCabinetFolderListViewModel)

    fun inject(viewModel: LessonListViewModel)

    fun inject(viewModel: LessonViewModel)

    fun inject(viewModel: LoginViewModel)

    fun inject(viewModel: ObservationListViewModel)

    fun inject(viewModel: ObservationViewModel)

    fun inject(viewModel: OpenIssuesViewModel)

    fun inject(viewModel: LoadingViewModel)

    fun inject(viewModel: ReportListViewModel)

    fun inject(viewModel: MainActivityViewModel)

    fun inject(viewModel: ProjectListViewModel)

    fun inject(viewModel: SupportViewModel)

    fun inject(viewModel: ForgotCredentialViewModel)

    fun inject(viewModel: LocationPickerViewModel)

    fun inject(viewModel: SignatureViewModel)

    fun inject(viewModel: CategoryListViewModel)

    fun inject(viewModel: PhotoViewerViewModel)

    fun inject(viewModel: ProcedureListViewModel)

    fun inject(viewModel: ProcessFlowListViewModel)

    fun inject(viewModel: MainMenuViewModel)

    fun inject(viewModel: BatchReportingListViewModel)

    fun inject(viewModel: ToolboxTalkListViewModel)

    fun inject(viewModel: ToolboxTalkViewModel)

    fun inject(viewModel: SketchViewModel)

    fun inject(viewModel: NewsViewModel)

    fun inject(viewModel: ProjectViewModel)

    /**
     * The parameter name differs from the others but has no effect on Dagger's generated code.
     */
    fun inject(qrCameraViewModel: QRCameraViewModel)

    /**
     * OfflineSyncViewModel lives in a subpackage but is injected from the same singleton graph.
     */
    fun inject(viewModel: OfflineSyncViewModel)

    fun inject(viewModel: ToolboxTopicListViewModel)

    fun inject(service: PeriodicBackgroundCheckService)

    fun inject(service: CCSFirebaseMessagingService)

    fun inject(service: BackgroundSynchJob)
}
