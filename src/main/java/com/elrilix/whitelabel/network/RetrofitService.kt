/*
 * Declares the app's REST API as a Retrofit interface: each method maps to one HTTP request, and
 * each returns an RxJava 1 Observable that emits the decoded response. Most read methods are paged
 * list queries. They take a page number, often a page size, a sort order string and an optional
 * updated_since filter, and they return a PagedList. Writes mostly follow a create-by-POST,
 * update-by-PUT-on-id pattern. Several record types also have a synchronised sub-resource for
 * sending a status object. getToken exchanges credentials for a TokenResponse, and getUser is the
 * only method that takes an Authorization header as an argument.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AppProject
import com.elrilix.whitelabel.model.BatchReportResponse
import com.elrilix.whitelabel.model.Cabinet
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.ClientAppQuestion
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DeviceRegistrationResponse
import com.elrilix.whitelabel.model.Employee
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.MinimalProject
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.PostResponse
import com.elrilix.whitelabel.model.Procedure
import com.elrilix.whitelabel.model.ProcessFlow
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.ResponseFileAttachment
import com.elrilix.whitelabel.model.ResponseImage
import com.elrilix.whitelabel.model.SafetyTopic
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.TokenResponse
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.model.UpdateInformation
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.model.deep_link.ExternalFormDeepLink

import kotlin.Unit

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

/**
 * Retrofit generates the implementation at runtime. Every path here is relative, so it is resolved
 * against the base URL configured on the Retrofit builder, and each trailing slash becomes part of
 * the request path.
 */
interface RetrofitService {

    /**
     * Retrofit leaves a null updatedSince out of the query string, so the request then carries no
     * updated_since filter. deleted and tz_offset are non-null, so they are sent on every call.
     */
    @GET("users/")
    fun getUsers(@Query("page") page: Int,
                 @Query("page_size") pageSize: Int,
                 @Query("order") order: String,
                 @Query("deleted") deleted: Boolean,
                 @Query("tz_offset") tzOffset: Int,
                 @Query("updated_since") updatedSince: String?): Observable<PagedList<InternalUser>>

    @GET("update/")
    fun checkForUpdate(): Observable<UpdateInformation>

    /**
     * The body object is serialized by the configured converter. The reply carries no payload the
     * caller uses (Observable<Unit>), so success shows only as an emission and failure as onError.
     */
    @POST("users/reset_password/")
    fun forgotPassword(@Body body: ForgotPasswordRequest): Observable<Unit>

    /**
     * Same shape as forgotPassword: a request object goes in the body and only completion or error
     * comes back.
     */
    @POST("users/forgot_username/")
    fun forgotUsername(@Body body: ForgotUsernameRequest): Observable<Unit>

    /**
     * The header value is passed per call, so the caller must supply the complete Authorization
     * value, including any scheme prefix the server expects.
     */
    @GET("users/me/")
    fun getUser(@Header("Authorization") auth: String): Observable<User>

    @FormUrlEncoded
    @POST("api-token-auth/")
    fun getToken(
            @Field("username") username: String,
            @Field("password") password: String
    ): Observable<TokenResponse>

    /**
     * The application id is always sent, and the change filter is optional. For example,
     * getForms(5, 1, 50, order, null) asks for page 1 with 50 forms for application 5 and no
     * updated_since.
     */
    @GET("mobile_forms/")
    fun getForms(
            @Query("application") appId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Form>>

    /**
     * Unlike most list calls, this sends no page_size, so the server chooses how many categories
     * each page holds.
     */
    @GET("categories/")
    fun getCategories(
            @Query("page") page: Int,
            @Query("order") order: String,
            @Query("application") appId: Long,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Category>>

    /**
     * Hits the same categories/ path as getCategories but filters by custom and is_active instead
     * of updated_since. GETBoolean values become query text through Retrofit's string conversion
     * of that type.
     */
    @GET("categories/")
    fun getCustomCategories(
            @Query("page") page: Int,
            @Query("order") order: String,
            @Query("application") appId: Long,
            @Query("custom") custom: GETBoolean,
            @Query("is_active") isActive: GETBoolean): Observable<PagedList<Category>>

    @GET("employees/")
    fun getEmployees(
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String? ): Observable<PagedList<Employee>>

    /**
     * Filters the answers/ collection by internal_assignees, while getAnswers filters the same
     * path by user, so the two return different subsets.
     */
    @GET("answers/")
    fun getAssignedAnswers(
            @Query("application") appId: Long,
            @Query("internal_assignees") userId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Answer>>

    /**
     * Retrofit URL-encodes the id into the path. A single Answer comes back rather than a page.
     */
    @GET("answers/{id}/")
    fun getAnswer(@Path("id") id: Long): Observable<Answer>

    /**
     * my is nullable: null drops the filter, and any non-null value is sent as its text.
     */
    @GET("questions/")
    fun getQuestions(
            @Query("application") appId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?,
            @Query("my") my: Boolean?): Observable<PagedList<Question>>

    /**
     * Identical to getQuestions except that it carries the global flag instead of my. Passing null
     * for global sends neither flag.
     */
    @GET("questions/")
    fun getGlobalQuestions(
            @Query("application") appId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?,
            @Query("global") global: Boolean?): Observable<PagedList<Question>>

    /**
     * The application id goes out under the query name app, not application as in most other
     * calls. A null isActive omits the activity filter.
     */
    @GET("app_projects/")
    fun getAppProjects(
            @Query("page") page: Int,
            @Query("app") appId: Long,
            @Query("order") order: String,
            @Query("is_active") isActive: GETBoolean?,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<AppProject>>

    /**
     * Not scoped to an application. Only paging, order, activity and change filters apply, and
     * each null one is omitted.
     */
    @GET("projects/")
    fun getProjects(
            @Query("page") page: Int,
            @Query("order") order: String,
            @Query("is_active") isActive: GETBoolean?,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<MinimalProject>>

    /**
     * Lists answers by the user query parameter, with the same paging and updated_since rules as
     * the other list calls.
     */
    @GET("answers/")
    fun getAnswers(
            @Query("user") userId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Answer>>

    /**
     * Create and update share the POSTAnswer body type. The response is decoded as a full Answer,
     * so a server-assigned id comes back here.
     */
    @POST("answers/")
    fun postAnswer(@Body answer: POSTAnswer): Observable<Answer>

    /**
     * The PUT targets answers/{answerId}/, so the caller must already hold the server id returned
     * by postAnswer.
     */
    @PUT("answers/{answerId}/")
    fun updateAnswer(
            @Path("answerId") answerId: Long,
            @Body answer: POSTAnswer): Observable<Answer>

    /**
     * Sends a PUTAnswerStatus to the answer's synchronised sub-resource with POST. The reply is
     * decoded as PUTStatus.
     */
    @POST("answers/{answerId}/synchronised/")
    fun updateAnswerStatus(
            @Path("answerId") answerId: Long,
            @Body request: PUTAnswerStatus): Observable<PUTStatus>

    /**
     * Sends a batch of answers under one observation in a single request and expects no usable
     * body back.
     */
    @POST("observations/{observationId}/answers/")
    fun postAnswers(
            @Path("observationId") observationId: Long,
            @Body answers: AnswersRequest): Observable<Unit>

    @POST("observations/")
    fun postObservation(@Body request: POSTObservation): Observable<Observation>

    @PUT("observations/{observationId}/")
    fun updateObservation(
            @Path("observationId") observationId: Long,
            @Body request: POSTObservation): Observable<Observation>

    /**
     * The status object is PUT to the synchronised sub-resource of an existing observation, and
     * the same PUTStatus type is decoded from the reply.
     */
    @PUT("observations/{observationId}/synchronised/")
    fun updateObservationStatus(
            @Path("observationId") observationId: Long,
            @Body request: PUTStatus): Observable<PUTStatus>

    @GET("observations/{id}/")
    fun getObservation(@Path("id") id: Long): Observable<Observation>

    @GET("observations/")
    fun getObservations(
            @Query("application") appId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Observation>>

    @POST("corrective_actions/")
    fun postCorrectiveAction(@Body action: CorrectiveAction): Observable<CorrectiveAction>

    @PUT("corrective_actions/{actionId}/")
    fun updateCorrectiveAction(
            @Path("actionId") actionId: Long,
            @Body action: CorrectiveAction): Observable<CorrectiveAction>

    @POST("answer_notes/")
    fun postNote(@Body note: Note): Observable<Note>

    @PUT("answer_notes/{noteId}/")
    fun updateNote(@Path("noteId") noteId: Long,
                           @Body note: Note): Observable<Note>

    @GET
    fun deepLink(@Url url: String): Observable<ExternalFormDeepLink>

    @POST("external_assignees/")
    fun postExternalContact(@Body externalUser: ExternalUser): Observable<ExternalUser>

    @PUT("external_assignees/{externalUserId}/")
    fun updateExternalContact(
            @Path("externalUserId") externalUserId: Long,
            @Body externalUser: ExternalUser): Observable<ExternalUser>

    /**
     * The request uses the POSTExternalAssignee2Answer type, but the reply is decoded as
     * ExAssignee2Answer. The internal-assignee calls below send and receive the same type.
     */
    @POST("answers_external_assignees/")
    fun postExAssignee2Answer(@Body exAssignee: POSTExternalAssignee2Answer): Observable<ExAssignee2Answer>

    @PUT("answers_external_assignees/{exAssigneeId}/")
    fun updateExAssignee2Answer(
            @Path("exAssigneeId") exAssigneeId: Long,
            @Body exAssignee: POSTExternalAssignee2Answer): Observable<ExAssignee2Answer>

    @POST("answers_internal_assignees/")
    fun postInAssignee2Answer(@Body inAssignee: InAssignee2Answer): Observable<InAssignee2Answer>

    @PUT("answers_internal_assignees/{inAssigneeId}/")
    fun updateInAssignee2Answer(
            @Path("inAssigneeId") inAssigneeId: Long,
            @Body inAssignee: InAssignee2Answer): Observable<InAssignee2Answer>

    @POST("observation_notes/")
    fun postObservationNote(@Body note: ObservationNote): Observable<ObservationNote>

    @PUT("observation_notes/{noteId}/")
    fun updateObservationNote(
            @Path("noteId") noteId: Long,
            @Body note: ObservationNote): Observable<ObservationNote>

    @Multipart
    @POST("file_upload/")
    fun uploadFileAttachment(
            @Part file: MultipartBody.Part,
            @Part lat: MultipartBody.Part?,
            @Part lng: MultipartBody.Part?,
            @Part locationAge: MultipartBody.Part?,
            @Part locationRadius: MultipartBody.Part?): Observable<ResponseFileAttachment>

    /**
     * Updates metadata through a JSON-style body rather than multipart, so the stored file itself
     * is not re-sent.
     */
    @PUT("file_upload/{id}/")
    fun updateFileAttachment(
            @Path("id") id: Long,
            @Body file: FileAttachment): Observable<ResponseFileAttachment>

    @DELETE("file_upload/{id}/")
    fun deleteFileAttachment(@Path("id") id: Long): Observable<ResponseFileAttachment>

    /**
     * POST with no body to the copy sub-resource. The path id names the source attachment, and the
     * reply describes the resulting attachment.
     */
    @POST("file_upload/{id}/copy/")
    fun copyFileAttachment(@Path("id") id: Long): Observable<ResponseFileAttachment>

    /**
     * is_visible is non-null and so is always included. The four location parts follow the same
     * skip-if-null rule as uploadFileAttachment.
     */
    @Multipart
    @POST("image_upload/")
    fun uploadImage(
            @Part image: MultipartBody.Part,
            @Part is_visible: MultipartBody.Part,
            @Part lat: MultipartBody.Part?,
            @Part lng: MultipartBody.Part?,
            @Part locationAge: MultipartBody.Part?,
            @Part locationRadius: MultipartBody.Part?): Observable<ResponseImage>

    @PUT("image_upload/{id}/")
    fun updateImage(@Path("id") id: Long,
                            @Body image: Image): Observable<ResponseImage>

    @DELETE("image_upload/{id}/")
    fun deleteImage(@Path("id") id: Long): Observable<ResponseImage>

    @POST("image_upload/{id}/copy/")
    fun copyImage(@Path("id") id: Long): Observable<ResponseImage>

    /**
     * Sends neither page nor page_size, so the server decides which page of topics and how many of
     * them arrive in the PagedList.
     */
    @GET("news/")
    fun getNews(
            @Query("application") applicationId: Long,
            @Query("for_today") forToday: GETBoolean,
            @Query("is_active") isActive: GETBoolean): Observable<PagedList<SafetyTopic>>

    /**
     * userId is nullable here, so null removes the user filter. The report field, report and
     * lesson lists require a user id.
     */
    @GET("toolbox_topics/")
    fun getToolboxTopics(
            @Query("application") appId: Long,
            @Query("user") userId: Long?,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<ToolboxTopic>>

    @GET("toolbox_talks/")
    fun getToolboxTalks(
            @Query("application") appId: Long,
            @Query("user") userId: Long?,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<ToolboxTalk>>

    @POST("toolbox_talks/")
    fun postToolboxTalk(@Body field: POSTToolboxTalk): Observable<ToolboxTalk>

    /**
     * The path placeholder is named fieldId, but it holds the id of the toolbox talk being
     * updated.
     */
    @PUT("toolbox_talks/{fieldId}/")
    fun updateToolboxTalk(
            @Path("fieldId") fieldId: Long,
            @Body field: POSTToolboxTalk): Observable<ToolboxTalk>

    /**
     * Follows the same synchronised status pattern as observations and reports, with a PUTStatus
     * sent and decoded.
     */
    @PUT("toolbox_talks/{talkId}/synchronised/")
    fun updateToolboxTalkStatus(
            @Path("talkId") talkId: Long,
            @Body request: PUTStatus): Observable<PUTStatus>

    @POST("toolbox_notes/")
    fun postToolboxNote(@Body note: ToolboxNote): Observable<ToolboxNote>

    @PUT("toolbox_notes/{noteId}/")
    fun updateToolboxNote(
            @Path("noteId") noteId: Long,
            @Body note: ToolboxNote): Observable<ToolboxNote>

    /**
     * Both an application and a user id are mandatory, and only updated_since may be omitted.
     */
    @GET("report_fields/")
    fun getReportFields(
            @Query("application") appId: Long,
            @Query("user") userId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<ReportField>>

    @POST("report_fields/")
    fun postReportField(@Body field: POSTReportField): Observable<ReportField>

    @PUT("report_fields/{fieldId}/")
    fun updateReportField(
            @Path("fieldId") fieldId: Long,
            @Body field: POSTReportField): Observable<ReportField>

    @POST("report_fields_to_field_options/")
    fun postReportField2MultiAnswer(@Body multiAnswer: ReportField2MultiAnswer): Observable<ReportField2MultiAnswer>

    /**
     * Updates a link between a report field and a field option by its own id, not by the report
     * field id.
     */
    @PUT("report_fields_to_field_options/{multiAnswerId}/")
    fun updateReportField2MultiAnswer(
            @Path("multiAnswerId") multiAnswerId: Long,
            @Body inAssignee: ReportField2MultiAnswer): Observable<ReportField2MultiAnswer>

    @GET("reports/")
    fun getReports(
            @Query("application") appId: Long,
            @Query("user") userId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Report>>

    /**
     * The reply is decoded as PostResponse rather than a Report, so callers get that type's fields
     * instead of the full report.
     */
    @POST("reports/")
    fun createReport(@Body request: POSTReport): Observable<PostResponse>

    @PUT("reports/{reportId}/synchronised/")
    fun updateReportStatus(
            @Path("reportId") reportId: Long,
            @Body request: PUTStatus): Observable<PUTStatus>

    @POST("signatures/")
    fun postSignature(@Body signature: POSTSignature): Observable<Signature>

    @PUT("signatures/{id}/")
    fun updateSignature(
            @Path("id") id: Long,
            @Body signature: POSTSignature): Observable<Signature>

    @DELETE("signatures/{id}/")
    fun deleteSignature(@Path("id") id: Long): Observable<Signature>

    /**
     * Sketch creation and update reuse the POSTSignature body type, but the reply is decoded as
     * Sketch.
     */
    @POST("sketches/")
    fun postSketch(@Body sketch: POSTSignature): Observable<Sketch>

    @PUT("sketches/{id}/")
    fun updateSketch(
            @Path("id") id: Long,
            @Body signature: POSTSignature): Observable<Sketch>

    @DELETE("sketches/{id}/")
    fun deleteSketch(@Path("id") id: Long): Observable<Sketch>

    /**
     * Scoped by both application and client id, each of which is always sent.
     */
    @GET("client_app_questions/")
    fun getClientAppQuestions(
            @Query("application") appId: Long,
            @Query("client") clientId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<ClientAppQuestion>>

    /**
     * Cabinets and cabinet files take order before isActive, while procedures and process flows
     * take isActive first. Because the types differ, a swapped argument fails to compile rather
     * than sending a wrong filter.
     */
    @GET("cabinets/")
    fun getCabinets(
            @Query("page") page: Int,
            @Query("application") appId: Long,
            @Query("order") order: String,
            @Query("is_active") isActive: GETBoolean?,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Cabinet>>

    @GET("cabinet_files/")
    fun getCabinetFiles(
            @Query("page") page: Int,
            @Query("application") appId: Long,
            @Query("order") order: String,
            @Query("is_active") isActive: GETBoolean?,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<CabinetFile>>

    /**
     * The path uses the client_procedures prefix. Paging and null-omission rules match
     * getCabinets.
     */
    @GET("client_procedures/")
    fun getProcedures(
            @Query("page") page: Int,
            @Query("application") appId: Long,
            @Query("is_active") isActive: GETBoolean?,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Procedure>>

    @GET("client_process_flows/")
    fun getProcessFlows(
            @Query("page") page: Int,
            @Query("application") appId: Long,
            @Query("is_active") isActive: GETBoolean?,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<ProcessFlow>>

    /**
     * One POST creates a batch, and the reply is decoded as BatchReportResponse rather than as
     * individual reports.
     */
    @POST("batch_reports/")
    fun createBatchReport(@Body request: POSTBatchReport): Observable<BatchReportResponse>

    /**
     * Registers the device for push delivery through a POSTGCMDevice body.
     */
    @POST("gcm_devices/")
    fun sendDeviceToken(@Body request: POSTGCMDevice): Observable<DeviceRegistrationResponse>

    /**
     * The token string is URL-encoded into the path, so the registration to remove is identified
     * by the token itself rather than a numeric id.
     */
    @DELETE("gcm_devices/{token}/")
    fun removeDeviceToken(@Path("token") id: String): Observable<DELETEGCMDevice>

    @GET("lessons/")
    fun getLessons(
            @Query("application") appId: Long,
            @Query("user") userId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Lesson>>

    /**
     * Creation returns the full Lesson, whose server id is then needed for updateLesson and
     * updateLessonStatus.
     */
    @POST("lessons/")
    fun createLesson(@Body lesson: POSTLesson): Observable<Lesson>

    @PUT("lessons/{lessonId}/")
    fun updateLesson(
            @Path("lessonId") lessonId: Long,
            @Body lesson: POSTLesson): Observable<Lesson>

    @PUT("lessons/{lessonId}/synchronised/")
    fun updateLessonStatus(@Path("lessonId") lessonId: Long,
                           @Body request: PUTStatus): Observable<PUTStatus>

    /**
     * Issues are listed per application only. No user filter is sent.
     */
    @GET("issues/")
    fun getIssues(
            @Query("application") appId: Long,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("order") order: String,
            @Query("updated_since") updatedSince: String?): Observable<PagedList<Issue>>

    /**
     * Issued as a POST with a POSTServerTimeBody, so unlike the GET calls it sends a request body
     * along with the time query.
     */
    @POST("server_time/")
    fun getServerTime(@Body postServerTimeBody: POSTServerTimeBody): Observable<POSTServerTimeResponse>
}
