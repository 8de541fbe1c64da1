/*
 * Wraps the app's server API for the rest of the program: the constructor builds one OkHttp client
 * with fixed timeouts and an ordered interceptor chain, then two Retrofit interfaces over it, one
 * returning RxJava Observables and one with suspend functions. Read methods take a page number and
 * an optional last-sync date, add the app id, a sort field and a page size, and return one page;
 * getAllPages and getPage walk through pages produced by a factory lambda. Write methods turn
 * local models into request bodies that carry only the server ids of linked items, and send an
 * update when the model already has a server id, otherwise a create. User and client ids are read
 * from AccountManager on every call, so most methods need a logged-in user, and changedAnswers
 * keeps state between calls to updateAnswerRootStatus.
 */
package com.elrilix.whitelabel.network

import android.content.Context
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AppProject
import com.elrilix.whitelabel.model.BatchReportResponse
import com.elrilix.whitelabel.model.Cabinet
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.ClientAppQuestion
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.DeviceRegistrationResponse
import com.elrilix.whitelabel.model.Employee
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.ISO8601Date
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
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.FileUtil
import com.elrilix.whitelabel.util.OkHttpEnsureTrailingSlashInterceptor
import com.elrilix.whitelabel.viewmodel.PartyName
import com.google.gson.Gson
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.schedulers.Schedulers

/**
 * baseURL is handed to Retrofit.Builder.baseUrl, which rejects a URL whose path does not end in a
 * slash; okHttpInterceptors are appended after the built-in interceptors.
 */
class NetworkService(
	val context: Context,
	baseURL: String,
	okHttpInterceptors: List<Interceptor>,
	val gson: Gson,
	val accountManager: AccountManager
) {
	private val okHttpClient: OkHttpClient
	private val retrofitService: RetrofitService
	/**
	 * Built from the same builder as retrofitService, so both share the client, base URL and Gson
	 * converter.
	 */
	private val coroutineRetrofitService: CoroutineRetrofitService

	init {
		val authHeaderInterceptor = AuthInterceptor(accountManager)
		val userAgentInterceptor = UserAgentInterceptor(context.resources.getString(R.string.app_name))
		val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
		val okHttpBuilder = OkHttpClient.Builder()
		// Timeouts are in seconds: 180 to connect, 120 between reads, 300 between writes, which
		// leaves room for large multipart uploads.
		okHttpBuilder.connectTimeout(CONNECT_TIMEOUT_DURATION, TimeUnit.SECONDS)
		okHttpBuilder.readTimeout(READ_TIMEOUT_DURATION, TimeUnit.SECONDS)
		okHttpBuilder.writeTimeout(WRITE_TIMEOUT_DURATION, TimeUnit.SECONDS)
		// OkHttp runs application interceptors in the order they are added, so each later
		// interceptor sees the request as changed by the earlier ones: trailing slash first, then
		// auth, then user agent, then the caller's list.
		okHttpBuilder.addInterceptor(OkHttpEnsureTrailingSlashInterceptor())
		okHttpBuilder.addInterceptor(authHeaderInterceptor)
		okHttpBuilder.addInterceptor(userAgentInterceptor)
		// Caller-supplied interceptors run last and therefore see the request after the auth and
		// user agent steps.
		okHttpInterceptors.forEach {
			okHttpBuilder.addInterceptor(it)
		}
		// With retryOnConnectionFailure OkHttp may resend a request after some connection failures
		// without the caller seeing it.
		okHttpClient = okHttpBuilder
			.retryOnConnectionFailure(true)
			.build()

		val retrofitBuilder = Retrofit.Builder()
			.baseUrl(baseURL)
			.client(okHttpClient)
			.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
			.addConverterFactory(GsonConverterFactory.create(gson))
		retrofitService = retrofitBuilder.build().create(RetrofitService::class.java)
		coroutineRetrofitService = retrofitBuilder.build().create(CoroutineRetrofitService::class.java)
	}

	/**
	 * Read on every access, so it follows login and logout; it is null when no user is stored, and
	 * callers that use !! on it then throw.
	 */
	val clientId: Long?
		get() = accountManager.user?.client?.id

	val userId: Long?
		get() = accountManager.user?.id

	fun getToken(username: String, password: String): Observable<TokenResponse> {
		return retrofitService.getToken(username, password)
	}

	fun resetUsername(email: String): Observable<Unit> = retrofitService.forgotUsername(ForgotUsernameRequest(email))

	fun resetPassword(username: String): Observable<Unit> = retrofitService.forgotPassword(ForgotPasswordRequest(username))

	/**
	 * An explicit token lets the user be fetched before the token is saved, for example right
	 * after getToken; otherwise the stored token is used in the "Token ..." header.
	 */
	fun getUser(token: String? = null): Observable<User> {
		return retrofitService.getUser("Token ${token ?: accountManager.token}")
	}

	/**
	 * Users come 200 per page, sorted by name, with deleted ones excluded; a null updatedSince
	 * becomes a null query value through iso8601.
	 */
	fun getUsers(page: Int, updatedSince: Date?): Observable<PagedList<InternalUser>> {
		return retrofitService.getUsers(
			page = page,
			pageSize = 200,
			order = nameSort,
			deleted = false,
			tzOffset = -180,
			updatedSince = iso8601(updatedSince)
		)
	}

	fun getNews(): Observable<PagedList<SafetyTopic>> {
		return retrofitService.getNews(appId, GETBoolean(true), GETBoolean(true))
	}

	/**
	 * fetchActive adds an active filter only on a first sync (updatedSince null); incremental
	 * syncs send no active filter.
	 */
	fun getProjects(page: Int, updatedSince: Date?): Observable<PagedList<MinimalProject>> {
		return retrofitService.getProjects(page, dateUpdatedSort, fetchActive(updatedSince), iso8601(updatedSince))
	}

	fun getAppProjects(page: Int, updatedSince: Date?): Observable<PagedList<AppProject>> {
		return retrofitService.getAppProjects(page, appId, dateUpdatedSort, fetchActive(updatedSince), iso8601(updatedSince))
	}

	fun getProcedures(page: Int, updatedSince: Date?): Observable<PagedList<Procedure>> {
		return retrofitService.getProcedures(page, appId, fetchActive(updatedSince), dateUpdatedSort, iso8601(updatedSince))
	}

	/**
	 * Page sizes differ between endpoints: 100 here, 200 for answers and users, 30 for forms.
	 */
	fun getObservations(page: Int, updatedSince: Date?): Observable<PagedList<Observation>> {
		return retrofitService.getObservations(
			appId, page, 100, dateUpdatedSort, iso8601(updatedSince)
		)
	}

	/**
	 * Needs a logged-in user: userId!! throws a NullPointerException when none is stored.
	 */
	fun getAnswers(page: Int, updatedSince: Date?): Observable<PagedList<Answer>> {
		return retrofitService.getAnswers(
			userId!!, page, 200, dateUpdatedSort, iso8601(updatedSince)
		)
	}

	fun getAssignedAnswers(page: Int, updatedSince: Date?): Observable<PagedList<Answer>> {
		return retrofitService.getAssignedAnswers(appId, userId!!, page, 200, dateUpdatedSort, iso8601(updatedSince))
	}

	fun getForms(page: Int, updatedSince: Date?): Observable<PagedList<Form>> {
		return retrofitService.getForms(appId, page, 30, dateUpdatedSort, iso8601(updatedSince))
	}

	fun getReports(page: Int, updatedSince: Date?): Observable<PagedList<Report>> {
		return retrofitService.getReports(appId, userId!!, page, 100, dateUpdatedSort, iso8601(updatedSince))
	}

	fun getReportFields(page: Int, updatedSince: Date?): Observable<PagedList<ReportField>> {
		return retrofitService.getReportFields(appId, userId!!, page, 100, dateUpdatedSort, iso8601(updatedSince))
	}

	fun getToolboxTopics(page: Int, updatedSince: Date?): Observable<PagedList<ToolboxTopic>> {
		// Unlike getReports or getLessons, this passes userId as nullable, so it does not throw
		// without a user.
		return retrofitService.getToolboxTopics(appId, userId, page, 200, dateUpdatedSort, iso8601(updatedSince))
	}

	fun getToolboxTalks(page: Int, updatedSince: Date?): Observable<PagedList<ToolboxTalk>> {
		return retrofitService.getToolboxTalks(appId, userId, page, 200, dateUpdatedSort, iso8601(updatedSince))
	}

	fun getIssues(page: Int, updatedSince: Date?): Observable<PagedList<Issue>> {
		return retrofitService.getIssues(appId, page, 100, dateUpdatedSort, iso8601(updatedSince))
	}

	fun getCategories(page: Int, updatedSince: Date?): Observable<PagedList<Category>> {
		return retrofitService.getCategories(
			page = page,
			order = dateUpdatedSort,
			appId = appId,
			updatedSince = iso8601(updatedSince)
		)
	}

	/**
	 * collects all Categories made for/by this app
	 */
	fun getCustomCategories(page: Int): Observable<PagedList<Category>> {
		return retrofitService.getCustomCategories(
			page = page,
			order = dateUpdatedSort,
			appId = appId,
			custom = GETBoolean(true),
			isActive = GETBoolean(true)
		)
	}

	fun getCabinets(page: Int, updatedSince: Date?): Observable<PagedList<Cabinet>> {
		return retrofitService.getCabinets(page, appId, dateUpdatedSort, fetchActive(updatedSince), iso8601(updatedSince))
	}

	fun getCabinetFiles(page: Int, updatedSince: Date?): Observable<PagedList<CabinetFile>> {
		return retrofitService.getCabinetFiles(page, appId, dateUpdatedSort, fetchActive(updatedSince), iso8601(updatedSince))
	}

	fun getEmployees(page: Int, updatedSince: Date?): Observable<PagedList<Employee>> {
		return retrofitService.getEmployees(
			page, 200, dateUpdatedSort, iso8601(updatedSince)
		)
	}

	fun getLessons(page: Int, updatedSince: Date?): Observable<PagedList<Lesson>> {
		return retrofitService.getLessons(appId, userId!!, page, 100, dateUpdatedSort, iso8601(updatedSince))
	}

	/**
	 * When my is true the date is dropped, so the user's own questions are always fetched in full;
	 * when my is false or null the usual updatedSince filter applies.
	 */
	fun getQuestions(page: Int, updatedSince: Date?, my: Boolean?): Observable<PagedList<Question>> {
		return retrofitService.getQuestions(
			appId = appId,
			page = page,
			pageSize = 200,
			order = dateUpdatedSort,
			updatedSince = if (my == true) {
				null
			} else {
				iso8601(updatedSince)
			},
			my = my
		)
	}

	/**
	 * Queries ClientAppQuestion to find global questions enabled for the current app instance. Can fetch from network
	 * with updated_since value to update the ClientAppQuestions in the database that are then used to present specific
	 * questions from the GlobalQuestion list.
	 */
	fun getClientAppQuestions(page: Int, updatedSince: Date?, initial: Boolean): Observable<PagedList<ClientAppQuestion>> {
		// The date is sent only when initial is true; with initial false every matching
		// ClientAppQuestion is requested. clientId!! throws without a logged-in user.
		return retrofitService.getClientAppQuestions(
			appId, clientId!!, page, 200, dateUpdatedSort, if (initial) iso8601(updatedSince) else null)
	}

	/**
	 * Queries GlobalQuestion table to find any that are available for enabling. Use the updatedSince date to find new ones
	 * that should be added to the list for presentation.
	 */
	fun getGlobalQuestions(page: Int, updatedSince: Date?): Observable<PagedList<Question>> {
		return retrofitService.getGlobalQuestions(
			appId = appId,
			page = page,
			pageSize = 200,
			order = dateUpdatedSort,
			updatedSince = iso8601(updatedSince),
			global = true
		)
	}

	fun getProcessFlows(page: Int, updatedSince: Date?): Observable<PagedList<ProcessFlow>> {
		return retrofitService.getProcessFlows(page, appId, fetchActive(updatedSince), dateUpdatedSort, iso8601(updatedSince))
	}

	fun postLesson(lesson: Lesson, images: List<Image>): Observable<Lesson> {
		// Changes the caller's Lesson object: isActive is set to the opposite of isDeleted before
		// the body is built.
		lesson.isActive = !lesson.isDeleted
		// A null metadata becomes an empty map, so the body always carries a map.
		val metadata = lesson.metadata ?: mutableMapOf()
		val body = POSTLesson(
			appId, lesson, images, metadata
		)
		// A server id means the lesson already exists remotely, so it is updated in place; without
		// one it is created.
		return if (lesson.id != null) {
			retrofitService.updateLesson(lesson.id!!, body)
		} else {
			retrofitService.createLesson(body)
		}
	}

	/**
	 * Linked signatures are sent by server id only, so they have to be uploaded first; one without
	 * an id is dropped, e.g. ids [5, null, 9] are sent as [5, 9].
	 */
	fun postObservation(observation: Observation, signatures: List<Signature>): Observable<Observation> {
		val obs = POSTObservation(
			project = observation.project.id,
			category = observation.category.id!!,
			client = clientId!!,
			application = appId,
			clientObjectKey = observation.clientObjectKey,
			lat = observation.lat,
			lng = observation.lng,
			locationRadius = observation.locationRadius,
			locationAge = observation.locationAge,
			questions = observation.questions ?: emptyList(),
			signatures = signatures.filter {
				it.id != null
			}.map {
				it.id!!
			},
			synchronised = observation.synchronised,
			dateCreated = observation.createdAt,
			metadata = observation.metadata
		)
		return if (observation.id != null) {
			retrofitService.updateObservation(observation.id!!, obs)
		} else {
			retrofitService.postObservation(obs)
		}
	}

	/**
	 * Always a create call with no update path; the returned PostResponse is the only place the
	 * new server id can come from. Requires a logged-in user.
	 */
	fun createReport(report: Report): Observable<PostResponse> {
		return retrofitService.createReport(
			POSTReport(
				project = report.externalProjectId,
				form = report.externalFormId,
				user = userId!!,
				application = appId,
				clientObjectKey = report.clientObjectKey,
				lat = report.lat,
				lng = report.lng,
				locationRadius = report.locationRadius,
				locationAge = report.locationAge,
				synchronised = report.synchronised,
				dateCreated = report.createdAt,
				metadata = report.metadata
			)
		)
	}

	/**
	 * Sends the local sync flag for the root entity to the matching status endpoint; externalId
	 * must be set for these four types. Any other type gets PUTStatus(false) locally with no
	 * network call.
	 */
	fun updateRootStatus(root: Synchronization): Observable<PUTStatus> {
		return when (root.type) {
			SynchronizationType.REPORT -> retrofitService.updateReportStatus(root.externalId!!, PUTStatus(root.isDataSynchronizedWithServer))
			SynchronizationType.OBSERVATION -> retrofitService.updateObservationStatus(
				root.externalId!!,
				PUTStatus(root.isDataSynchronizedWithServer)
			)
			SynchronizationType.TOOLBOX_TALK -> retrofitService.updateToolboxTalkStatus(
				root.externalId!!,
				PUTStatus(root.isDataSynchronizedWithServer)
			)
			SynchronizationType.LESSON -> retrofitService.updateLessonStatus(
				root.externalId!!, PUTStatus(
					root.isDataSynchronizedWithServer
				)
			)
			else -> Observable.just(PUTStatus(false))
		}
	}

	/**
	 * Only ANSWER roots reach the server. If an answer changes while unsynced, its id is
	 * remembered; on a later synced call submitted is forced true and the id is forgotten. Example
	 * with id 42: unsynced and changed sends (false, null) and stores 42; then synced with
	 * answerWasSubmitted false sends (true, true) and clears 42.
	 */
	fun updateAnswerRootStatus(root: Synchronization, answer: Answer?, answerWasSubmitted: Boolean): Observable<PUTStatus> {
		return when (root.type) {
			SynchronizationType.ANSWER -> {
				var submitted: Boolean? = null
				// A root without externalId falls back to -1, which is then used as the answer id
				// in the request.
				val qid = (root.externalId ?: -1)
				val isSync = root.isDataSynchronizedWithServer

				if (isSync) {
					submitted = answerWasSubmitted
					if (changedAnswers.contains(qid)) {
						changedAnswers.remove(qid)
						submitted = true
					}
				} else {
					if (answer?.lastAnswerChanged == true) {
						changedAnswers.add(qid)
					}
				}

				retrofitService.updateAnswerStatus(qid, PUTAnswerStatus(isSync, submitted))
			}
			else -> Observable.just(PUTStatus(false))
		}
	}

	/**
	 * observations are server ids; allowPartiesNA is sent under the field name allowPartyNA.
	 */
	fun createBatchReport(observations: List<Long>, parties: List<PartyName>, allowPartiesNA: Boolean): Observable<BatchReportResponse> {
		return retrofitService.createBatchReport(
			POSTBatchReport(
				observations = observations,
				parties = parties,
				allowPartyNA = allowPartiesNA,
				application = appId
			)
		)
	}

	fun postAnswer(
		answer: Answer, images: List<Image>, notes: List<Note>, actions: List<CorrectiveAction>
	): Observable<Answer> {
		// Arguments are positional, so their order has to match the POSTAnswer constructor; the
		// final flag is always false here.
		val ans = POSTAnswer(
			answer.id,
			answer.answer,
			answer.severity,
			answer.externalQuestionId,
			answer.setId,
			answer.externalObservationId,
			answer.partyObserved,
			answer.reference,
			answer.assignedTo,
			answer.internalAssignes,
			answer.clientObjectKey,
			answer.lat,
			answer.lng,
			answer.locationRadius,
			answer.locationAge,
			actions.filter { it.id != null }.map { it.id!! },
			notes.filter { it.id != null }.map { it.id!! },
			images.filter { it.id != null }.map { it.id!! },
			answer.metadata,
			false,
		)
		return if (answer.id != null) {
			retrofitService.updateAnswer(answer.id!!, ans)
		} else {
			retrofitService.postAnswer(ans)
		}
	}

	fun postReportField(
		field: ReportField,
		images: List<Image>,
		signatures: List<Signature>,
		sketches: List<Sketch>,
		mapSnapshots: List<Image>,
		fileAttachments: List<FileAttachment>
	): Observable<ReportField> {
		// externalReportId!! means the report must already exist on the server, e.g. from
		// createReport, before its fields are posted.
		val fld = POSTReportField(
			field.externalReportId!!,
			field.externalFieldId,
			field.text,
			field.date,
			field.time,
			images.filter { it.id != null }.map { it.id!! },
			fileAttachments.filter { it.id != null }.map { it.id!! },
			signatures.filter { it.id != null }.map { it.id!! },
			sketches.filter { it.id != null }.map { it.id!! },
			field.setId,
			mapSnapshots.firstOrNull()?.id,
			field.metadata,
			field.chosenAnswer
		)
		return if (field.id != null) {
			retrofitService.updateReportField(field.id!!, fld)
		} else {
			retrofitService.postReportField(fld)
		}
	}

	/**
	 * Same upsert rule as the other post methods: an existing server id selects the update
	 * endpoint, otherwise the object is created.
	 */
	fun postNote(note: Note): Observable<Note> {
		return if (note.id != null) {
			retrofitService.updateNote(note.id!!, note)
		} else {
			retrofitService.postNote(note)
		}
	}

	fun postToolboxNote(note: ToolboxNote): Observable<ToolboxNote> {
		return if (note.id != null) {
			retrofitService.updateToolboxNote(note.id!!, note)
		} else {
			retrofitService.postToolboxNote(note)
		}
	}

	fun postObservationNote(note: ObservationNote): Observable<ObservationNote> {
		return if (note.id != null) {
			retrofitService.updateObservationNote(note.id!!, note)
		} else {
			retrofitService.postObservationNote(note)
		}
	}

	fun postCorrectiveAction(action: CorrectiveAction): Observable<CorrectiveAction> {
		return if (action.id != null) {
			retrofitService.updateCorrectiveAction(action.id!!, action)
		} else {
			retrofitService.postCorrectiveAction(action)
		}
	}

	/**
	 * A null name is sent as an empty string; externalImageId!! requires the signature image to be
	 * uploaded first.
	 */
	fun postSignature(signature: Signature): Observable<Signature> {
		val sig = POSTSignature(
			id = signature.id,
			name = signature.name ?: "",
			externalImageId = signature.externalImageId!!,
			isDeleted = signature.isDeleted,
			userId = userId!!,
			metadata = signature.metadata
		)
		// Three outcomes: a synced signature marked deleted is removed with DELETE, a synced one
		// is updated, and one without a server id is posted.
		return if (signature.id != null) {
			if (signature.isDeletedValue) {
				retrofitService.deleteSignature(signature.id!!)
			} else {
				retrofitService.updateSignature(signature.id!!, sig)
			}
		} else {
			retrofitService.postSignature(sig)
		}
	}

	fun postSketch(sketch: Sketch): Observable<Sketch> {
		// Sketches reuse the POSTSignature body shape but go to the sketch endpoints, with the
		// same delete, update or create choice.
		val skt = POSTSignature(
			id = sketch.id,
			name = sketch.name ?: "",
			externalImageId = sketch.externalImageId!!,
			isDeleted = sketch.isDeleted,
			userId = userId!!,
			metadata = sketch.metadata
		)
		return if (sketch.id != null) {
			if (sketch.isDeletedValue) {
				retrofitService.deleteSketch(sketch.id!!)
			} else {
				retrofitService.updateSketch(sketch.id!!, skt)
			}
		} else {
			retrofitService.postSketch(skt)
		}
	}

	fun postToolboxTalk(
		talk: ToolboxTalk, images: List<Image>, notes: List<ToolboxNote>, signatures: List<Signature>
	): Observable<ToolboxTalk> {
		val body = POSTToolboxTalk(
			appId,
			talk,
			images.filter { it.id != null }.map { it.id!! },
			notes.filter { it.id != null }.map { it.id!! },
			signatures.filter { it.id != null }.map { it.id!! },
			accountManager.user?.client?.id!!,
			talk.metadata ?: mutableMapOf()
		)
		return if (talk.id != null) {
			retrofitService.updateToolboxTalk(talk.id!!, body)
		} else {
			retrofitService.postToolboxTalk(body)
		}
	}

	fun postInAssignee2Answer(inAssignee: InAssignee2Answer): Observable<InAssignee2Answer> {
		return if (inAssignee.id != null) {
			retrofitService.updateInAssignee2Answer(inAssignee.id!!, inAssignee)
		} else {
			retrofitService.postInAssignee2Answer(inAssignee)
		}
	}

	fun postExAssignee2Answer(exAssignee: ExAssignee2Answer): Observable<ExAssignee2Answer> {
		return if (exAssignee.id != null) {
			// External assignees are wrapped in POSTExternalAssignee2Answer, while internal ones
			// are sent as the model object itself.
			retrofitService.updateExAssignee2Answer(exAssignee.id!!, POSTExternalAssignee2Answer(exAssignee))
		} else {
			retrofitService.postExAssignee2Answer(POSTExternalAssignee2Answer(exAssignee))
		}
	}

	fun postReportField2MultiAnswer(reportField2MultiAnswer: ReportField2MultiAnswer): Observable<ReportField2MultiAnswer> {
		return if (reportField2MultiAnswer.id != null) {
			retrofitService.updateReportField2MultiAnswer(reportField2MultiAnswer.id!!, reportField2MultiAnswer)
		} else {
			retrofitService.postReportField2MultiAnswer(reportField2MultiAnswer)
		}
	}

	fun postExternalContact(externalUser: ExternalUser): Observable<ExternalUser> {
		return if (externalUser.id != null) {
			retrofitService.updateExternalContact(externalUser.id!!, externalUser)
		} else {
			retrofitService.postExternalContact(externalUser)
		}
	}

	/**
	 * Four paths for a new attachment: copy an existing server file, upload the local file, or
	 * echo back a local response when the file is missing or too large; an attachment with an id
	 * is deleted or updated instead.
	 */
	fun uploadFileAttachment(fileAttachment: FileAttachment): Observable<ResponseFileAttachment> {
		if (fileAttachment.id == null) {
			val path = fileAttachment.path
			if (path != null) {
				// copying from an existing FileAttachment
				if (path.startsWith("copy:")) {
					// A path like "copy:123" copies server attachment 123; a suffix that does not
					// parse as a number throws.
					return retrofitService.copyFileAttachment(path.substring("copy:".length).toLongOrNull()!!)
				}
			}

			val doublePartGenerator = NetworkServiceUploadFileAttachmentDoublePartGeneratorClosure

			// Append an extension to names that lack one
			if (null !== fileAttachment.name && FileUtil.getFileExtensionFromName(fileAttachment.name).isBlank()) {
				if (fileAttachment.extension.isNullOrBlank()) {
					fileAttachment.extension = fileAttachment.fileExtension
				}
				fileAttachment.name = fileAttachment.name + fileAttachment.extension
			}

			// Two alternative MIME names are mapped to their standard forms; any other value,
			// including null, is left as it is.
			val convertedMimeType = when (fileAttachment.mimeType) {
				"audio/x-wav" -> "audio/wav"
				"text/comma-separated-values" -> "text/csv"
				else -> fileAttachment.mimeType
			}

			// Set mimetype to send
			fileAttachment.mimeType = convertedMimeType

			// save attachment to server
			val file = File(fileAttachment.path ?: "")
			if (file.exists() && !fileAttachment.exceedsFilepickerSizeLimit()) {
				return retrofitService.uploadFileAttachment(
					file = MultipartBody.Part.createFormData(
						"file", fileAttachment.name, RequestBody.create(
							fileAttachment.mimeType?.toMediaTypeOrNull(), file
						)
					),
					lat = doublePartGenerator("lat", fileAttachment.lat),
					lng = doublePartGenerator("lng", fileAttachment.lng),
					locationAge = doublePartGenerator("location_age", fileAttachment.locationAge),
					locationRadius = doublePartGenerator("location_radius", fileAttachment.locationRadius)
				)
			} else {
				// No request is made here: the response is built from local data, and its id stays
				// null because this branch is only reached for attachments without one.
				return Observable.just(
					ResponseFileAttachment(
						id = fileAttachment.id,
						name = fileAttachment.name,
						size = fileAttachment.size,
						url = fileAttachment.url,
						lng = fileAttachment.lng,
						lat = fileAttachment.lat,
						locationRadius = fileAttachment.locationRadius,
						locationAge = fileAttachment.locationAge,
						isDeleted = fileAttachment.isDeleted
					)
				)
			}
		} else {
			// An attachment that already has a server id is only deleted or has its fields
			// updated; its file content is not uploaded again.
			if (fileAttachment.isDeleted == true) {
				return retrofitService.deleteFileAttachment(fileAttachment.id!!)
			} else {
				return retrofitService.updateFileAttachment(fileAttachment.id!!, fileAttachment)
			}
		}
	}

	/**
	 * Same paths as uploadFileAttachment, but filename!! must be set, and the upload always uses a
	 * random UUID name with a .jpg suffix and type image/jpeg, whatever the file holds.
	 */
	fun uploadImage(image: Image): Observable<ResponseImage> {
		if (image.id == null) {
			// copying from an existing Image
			if (image.filename!!.startsWith("copy:")) {
				// "copy:<id>" copies an existing server image; a non-numeric id throws.
				return retrofitService.copyImage(image.filename!!.substring("copy:".length).toLongOrNull()!!)
			}
			val doublePartGenerator = NetworkServiceUploadImageDoublePartGeneratorClosure
			val file = File(image.filename)
			// A null visibility is sent as false.
			val isVisible = image.isVisible == true
			return if (file.exists()) {
				retrofitService.uploadImage(
					image = MultipartBody.Part.createFormData(
						"image", UUID.randomUUID().toString() + ".jpg", RequestBody.create(
							"image/jpeg".toMediaTypeOrNull(), file
						)
					),
					is_visible = MultipartBody.Part.createFormData(
						"is_visible", isVisible.toString()
					),
					lat = doublePartGenerator("lat", image.lat),
					lng = doublePartGenerator("lon", image.lng),
					locationAge = doublePartGenerator("location_age", image.locationAge),
					locationRadius = doublePartGenerator("location_radius", image.locationRadius)
				)
			} else {
				// Missing local file: nothing is uploaded and a response with a null id is built
				// from the local fields.
				Observable.just(
					ResponseImage(
						id = image.id,
						url = image.url,
						lat = image.lat,
						isVisible = image.isVisible,
						isDeleted = image.isDeleted,
						lng = image.lng,
						locationRadius = image.locationRadius,
						locationAge = image.locationAge
					)
				)
			}
		} else {
			if (image.isDeleted == true) {
				return retrofitService.deleteImage(image.id!!)
			} else {
				return retrofitService.updateImage(image.id!!, image)
			}
		}
	}

	fun checkForUpdate(): Observable<UpdateInformation> {
		return retrofitService.checkForUpdate()
	}

	fun sendDeviceToken(deviceInfo: POSTGCMDevice): Observable<DeviceRegistrationResponse> {
		return retrofitService.sendDeviceToken(deviceInfo)
	}

	fun removeDeviceToken(token: String): Observable<DELETEGCMDevice> {
		return retrofitService.removeDeviceToken(token)
	}

	fun getAnswer(answerId: Long): Observable<Answer> {
		return retrofitService.getAnswer(answerId)
	}

	fun getObservation(observationId: Long): Observable<Observation> {
		return retrofitService.getObservation(observationId)
	}

	/**
	 * The link string is passed to the API as it is, and the matching form data comes back.
	 */
	fun getDeepLinkData(link: String): Observable<ExternalFormDeepLink> {
		return retrofitService.deepLink(link)
	}

	// region PAGING DOWNLOADER
	fun <T> getAllPages(requestFactory: (Int) -> Observable<PagedList<T>>): Observable<Unit> {
		return getPage(requestFactory, 1).collect(
			NetworkServiceGetAllPagesClosure, NetworkServiceGetAllPagesClosure2
		)
	}

	/**
	 * Same as the overload above but starts at initialPage, for example to resume a paging run.
	 */
	fun <T> getAllPages(
		initialPage: Int, requestFactory: (Int) -> Observable<PagedList<T>>
	): Observable<Unit> {
		return getPage(requestFactory, initialPage).collect(
			NetworkServiceGetAllPagesClosure3, NetworkServiceGetAllPagesClosure4
		)
	}

	fun <T> getPage(
		requestFactory: (Int) -> Observable<PagedList<T>>, page: Int
	): Observable<PagedList<T>> {
		// Each call gets its own subject, so separate paging runs do not interfere; first() reads
		// the subject's latest value on every subscription, and repeatWhen resubscribes, so each
		// round requests whatever page the doOnNext step stored.
		val subject = rx.lang.kotlin.BehaviorSubject<Int?>(page)
		// requests the current page, records the next one and repeats until there is no next page
		return subject.first().flatMap(NetworkServiceGetPageClosure(requestFactory))
			.doOnNext(NetworkServiceGetPageClosure2<T>(subject))
			.repeatWhen(NetworkServiceGetPageClosure3(subject))
	}

	/**
	 * A null date, or a date the formatter returns null for, falls back to formatting time 0.
	 */
	fun dateOnly(date: Date?): String {
		return DateOnlyDate.format(date?.time) ?: DateOnlyDate.format(0)!!
	}

	/**
	 * Adds laterForLatestData milliseconds to the timestamp; at 0 the instant is sent unchanged. A
	 * null date stays null, so read methods send no date on a first sync.
	 */
	fun iso8601(date: Date?): String? {
		val laterForLatestData: Int = 0
		return if (date != null) ISO8601Date.format(date.time + laterForLatestData)!!
		else null
	}

	fun fetchActive(updatedDate: Date?): GETBoolean? {
		// Example: a null updatedDate gives GETBoolean(true), so only active records are asked
		// for; any date gives null and sends no active filter.
		return if (updatedDate == null) GETBoolean(true) else null
	}

	/**
	 * Sort field names passed as the order query value; most list calls sort by date_updated,
	 * users by name.
	 */
	private val nameSort: String = "name"
	private val dateUpdatedSort: String = "date_updated"

	companion object {
		const val KEY_TAG: String = "NetworkService"

		/**
		 * Durations in seconds, matching the TimeUnit.SECONDS used in init.
		 */
		const val CONNECT_TIMEOUT_DURATION: Long = 180
		const val READ_TIMEOUT_DURATION: Long = 120
		const val WRITE_TIMEOUT_DURATION: Long = 300
		const val WRITE_SHORT_TIMEOUT_DURATION: Long = 180

		const val TIMEOUT_COEF: Double = 1.1
	}

	/**
	 * BASIC level logs only request and response lines, not headers or bodies.
	 */
	private fun OkHttpClient.Builder.addLoggingInterceptor() {
		val logging = HttpLoggingInterceptor()
		logging.level = HttpLoggingInterceptor.Level.BASIC
		addInterceptor(logging)
	}

	/**
	 * Parsed from the app_id string resource on first use and cached; a value that is not a number
	 * throws NumberFormatException.
	 */
	val appId : Long by lazy { context.getString(R.string.app_id).toLong() }

	/**
	 * Holds external ids of answers that changed while unsynced; it lives only in memory and is
	 * read and changed only by updateAnswerRootStatus.
	 */
	private val changedAnswers = mutableSetOf<Long>()

	/**
	 * Suspend variants use coroutineRetrofitService with the same query values as their Observable
	 * counterparts, so paging and date handling match.
	 */
	suspend fun getAnswerAsync(answerId: Long) = coroutineRetrofitService.getAnswer(answerId)

	suspend fun getIssuesAsync(page: Int, updatedSince: Date?) = coroutineRetrofitService.getIssues(appId, page, 100, dateUpdatedSort, iso8601(updatedSince))

	suspend fun getObservationsAsync(page: Int, updatedSince: Date?) = coroutineRetrofitService.getObservations(appId, page, 100, dateUpdatedSort, iso8601(updatedSince))

	suspend fun getObservationAsync(observationId: Long) = coroutineRetrofitService.getObservation(observationId)

	suspend fun getQuestionAsync(questionId: Long) = coroutineRetrofitService.getQuestion(questionId)

	/**
	 * The caller builds the request body; the call is passed straight to the API.
	 */
	fun getServerTime(postServerTimeBody: POSTServerTimeBody): Observable<POSTServerTimeResponse> {
		return retrofitService.getServerTime(postServerTimeBody)
	}
}
