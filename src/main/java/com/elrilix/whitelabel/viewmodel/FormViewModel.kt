/*
 * Drives one report being filled in against a form template. The constructor loads the Form and
 * Report, turns the template into an ordered list of row view models, and adds nested-option rows,
 * group buttons, stored group repeats and a bottom row. It then builds the visible list from that
 * full list. Field edits come back through the FormItemViewModelCallback methods and the
 * on*Added/Removed handlers, which write ReportField rows and attachments through dbMetadata and
 * hand the report to syncHelper. Database observers feed stored attachments back into the rows,
 * and updateFieldList must run after every change to allFieldViewModels.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.FormTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.domain.db.FileAttachmentAddUseCase
import com.elrilix.whitelabel.domain.db.FileAttachmentRemoveUseCase
import com.elrilix.whitelabel.domain.db.ImageAddUseCase
import com.elrilix.whitelabel.domain.db.ImageRemoveUseCase
import com.elrilix.whitelabel.domain.db.SignatureAddUseCase
import com.elrilix.whitelabel.domain.db.SignatureRemoveUseCase
import com.elrilix.whitelabel.domain.form.LinkMultiAnswerToReportFieldsUseCase
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.deleteBlocking
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.FormField
import com.elrilix.whitelabel.model.FormFieldData
import com.elrilix.whitelabel.model.FormFieldOption
import com.elrilix.whitelabel.model.FormFieldType
import com.elrilix.whitelabel.model.GroupInfo
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.MapSnapshot
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureImage
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.SketchImage
import com.elrilix.whitelabel.model.SketchOwnerType
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.ActiveScreen
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Command
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.LocationService
import com.elrilix.whitelabel.util.RxDownloader
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.uniqueClientKey
import com.elrilix.whitelabel.viewmodel.form.BottomButtonsFormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.DividerFormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.FormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.FormItemViewModelCallback
import com.elrilix.whitelabel.viewmodel.form.GroupFormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.HeaderFormFieldViewModel
import com.google.android.gms.maps.model.LatLng
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

// originaly form is editor
//report is saved value from form editor
class FormViewModel(bundle: JvmBundle) : ViewModel(bundle), FormItemViewModelCallback {

    /**
     * The screen title is the fixed Config.MOBILE_FORMS_DISPLAY value, not the form name or the
     * report name.
     */
    override val title: String
        get() = Config.MOBILE_FORMS_DISPLAY

    /**
     * Every lateinit below is set by DaggerService in the first line of init, so property
     * initializers declared above init may only build lazies and lambdas that touch them later.
     */
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var dbMetadata: DbMetadataHelper
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var syncHelper: SyncHelper
    @Inject lateinit var locationService: LocationService
    @Inject lateinit var context: Context
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var shareManager: ShareManager

    /**
     * Coroutines start on the main thread without a redispatch when already there. The handlers
     * below switch to Dispatchers.IO for blocking database work, and onDeactivated cancels every
     * child, so in-flight handlers stop at their next suspension point.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)

    /**
     * Full ordered row list, hidden rows included: template fields in form order, nested-option
     * rows right after their root followed by a divider, cloned group sets before each group's
     * button, and the bottom buttons last. Validity and fill counts are computed over this list.
     */
    val allFieldViewModels: Variable<List<FormFieldViewModel>> = Variable(listOf())
    /**
     * Visible subset rebuilt by updateFieldList. Each row's data.index equals its position here,
     * and every position argument received from the UI indexes this list, not allFieldViewModels.
     */
    val fieldViewModels: Variable<List<FormFieldViewModel>> = Variable(listOf())
    /**
     * Every group button made by checkForGroupButton is appended here as well as to the row list,
     * and nothing in this class removes entries.
     */
    val groupViewModels: MutableList<GroupFormFieldViewModel> = arrayListOf()
    /**
     * Bound to syncHelper's sync graph in checkReportSyncStatus and reads true until the first
     * emission arrives.
     */
    val reportSynchStatus: Variable<Boolean> = Variable(true)// true - no report sync in progress

    /**
     * Header ids whose rows are hidden. Each header is added here when it is created, so a freshly
     * opened form shows only header rows plus any rows placed before the first header.
     */
    private var collapsedHeaders = mutableSetOf<Int>()
    /**
     * Highest set id seen for each group. At load it holds the stored setIds, or -1 when a group
     * has no stored fields; value changes and duplication raise it later. loadGroupsClones,
     * isActiveGroupButton and groupInfoById read it, and its keys keep insertion order.
     */
    private var maxSubGroup = mutableMapOf<GroupInfo, Long>()

    /**
     * Last header id handed out. It stays -1 until the first HEADER field, so rows parsed before
     * any header carry headerId -1.
     */
    private var maxHeaderId = -1

    private val rxDownloader by lazy { RxDownloader.instance(context) }

    /**
     * Downloads the attachment picked through selectedFileId, which must be set before execution
     * because getSelectedFile asserts it and the url and name are asserted non-null. The upload
     * time, or 0 when there is none, is passed to downloadIfNeed along with the file's name and
     * MIME type.
     */
    val downloadCommand: Command<Unit, Uri> = Command(
            workFactory = { unit: Unit ->
                val attachment = getSelectedFile()
                val url = attachment?.url!!
                rxDownloader.downloadIfNeed(
                        url,
                        attachment!!.name!!,
                        attachment.fileMimeType,
                        attachment.uploadedAt?.time ?: 0L
                )
            }
    )

    /**
     * The chosen attachment row, read by downloadCommand and hasCashedFile; both fail while it is
     * null.
     */
    var selectedFileId: Long? = null

    /**
     * Both are loaded once in init. report is then changed in place by ensureReport, and its ids
     * are copied into every ReportField created here.
     */
    val form : Form
    val report : Report

    /**
     * Kept in step with the REPORT_TITLE field: it is seeded while the template is parsed,
     * replaced on each persistValue of that field, and used as the email title.
     */
    var reportTitle: String? = null
    /**
     * The form name plus today's date formatted by DateOnlyDate.dateFormat. ensureReport and
     * persistValue treat a title equal to this as not entered by the user.
     */
    var defaultTitle: String? = null

    init {
        // Injection must come first because the loads below use db.
        DaggerService.appComponent.inject(this)
        // The bundle's form id is a server id, looked up through externalIdQuery. The form must
        // already exist locally, or construction throws.
        form = db.getBlocking(Form::class.java, FormTable.externalIdQuery(bundle.long(KEY_FORM_ID)!!))!!
        // Both ids are asserted non-null here, so this call always hands queryReport a local id
        // and the report is looked up by it.
        report = queryReport(bundle.long(KEY_REPORT_ID)!!, bundle.long(KEY_EXTERNAL_REPORT_ID)!!)
        defaultTitle = "${form.name} - ${DateOnlyDate.dateFormat.format(Date())}"

        Log.d("FormViewModel", "form _id: ${form._id} id: ${form.id}")
        Log.d("FormViewModel", "report _id: ${report._id} id: ${report.id}")
        Log.d("CUSTOM-TRACE", "Report id: ${report.id} _id: ${report._id}")

        // Report fields are read once to build the rows; later database changes reach the rows
        // through linkReportFields.
        val reportFields = loadReportFields()
        parseFormTemplate(reportFields)
        // A template with no typed fields skips every step below, so the visible list stays empty
        // and nothing is observed.
        if (allFieldViewModels.value.isNotEmpty()) {
            // The order matters. Nested rows must exist before group buttons so they fall inside
            // their group's run. Buttons must exist before loadGroupsClones, because clones are
            // inserted when a button is reached. The bottom row goes after all groups, and
            // updateFieldList must follow the last change to allFieldViewModels.
            addNestedOptions(reportFields)
            addGroupButtons()
            loadGroupsClones(reportFields)
            addBottomControlButtons()
            linkReportFields()
            updateFieldList()
            checkReportSyncStatus()
            // A report that is not temporary and has no stored title gets the dated default
            // written into its title field by finalEnsureReportTitle.
            if (reportTitle.isNullOrEmpty() && !report.temporary) {
                reportTitle = defaultTitle
                finalEnsureReportTitle(0, 0)
            }
        }
    }

    /**
     * Counts visible rows only.
     */
    val rowCount: Int
        get() = fieldViewModels.value.size


    /**
     * Asks the downloader's cache about the selected file's name; selectedFileId must be set.
     */
    val hasCashedFile: Boolean
        get() {
            val selectedFile = getSelectedFile()
            val filename = selectedFile?.name ?: ""
            return rxDownloader.hasCashedFile(filename)
        }

    /**
     * Reads the current value of syncManager's connectivity state.
     */
    fun hasInternetConnection() : Boolean = syncManager.connected.value

    /**
     * Fetches every stored field of the report, matching either its local or its server id, and
     * runs LinkMultiAnswerToReportFieldsUseCase over that same list before returning it.
     * initialValue later reads multiAnswers from these objects for MULTIPLE_OPTIONS rows.
     */
    private fun loadReportFields() : List<ReportField> {
        val fields = db.getListBlocking(ReportField::class.java,
                ReportFieldTable.reportQuery(report._id, report.id))
        LinkMultiAnswerToReportFieldsUseCase(db, fields).run()
        return fields
    }

    /**
     * Maps each snapshot of the running sync tree to false when any REPORT sync targets this
     * report by local or server id, and to true otherwise. This continues until the view model is
     * destroyed. Under backpressure, snapshots that cannot be delivered are dropped.
     */
    private fun checkReportSyncStatus() {
        syncHelper.rootSyncGraph
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .map { syncs ->
                    //some synch already in progress?
                    !syncs.any { it.type == SynchronizationType.REPORT &&
                            ( (report._id != null && it.localId == report._id) ||
                              (report.id  != null && it.externalId == report.id ) )
                    }
                }
                .bindTo(reportSynchStatus)
    }

    /**
     * Template fields with a null type are skipped, because getFormFieldViewModel asserts that the
     * type is non-null.
     */
    private fun parseFormTemplate(reportFields: List<ReportField>) {
        allFieldViewModels.value = form.fields.filter { it.type != null }
                .map { getFormFieldViewModel(reportFields, it) }
    }

    private fun getFormFieldViewModel(reportFields: List<ReportField>, formField: FormField) : FormFieldViewModel {
        // relatedFields covers every group set of this form field. The whole list feeds the
        // max-set-id bookkeeping in getFormFieldData, while only set 0 supplies the row's own
        // stored field.
        val relatedFields = reportFields.filter { it.externalFieldId == formField.id }
        val formFieldData = getFormFieldData(0, maxHeaderId, formField, relatedFields)
        val rootReportField = relatedFields.filter { it.setId == 0L }
        // When set 0 has several stored rows, the one with the latest updatedAt wins, and a
        // missing updatedAt counts as 0.
        val reportField = rootReportField.getLastUpdated()
        var initValue: Any? = initialValue(reportField, formField.type!!)

        Log.d("FormViewModel", "$initValue : $formField : fields count = ${relatedFields.size}")

        // A stored title that is null or empty is replaced by defaultTitle, and reportTitle
        // mirrors whatever the row will show.
        if (formField.type == FormFieldType.REPORT_TITLE) {
            if(initValue == null || (initValue as String).isEmpty()) {
                initValue = defaultTitle
            }
            reportTitle = initValue as String?
        }
        return when {
            // Each header takes the next id and starts collapsed. For a template [TEXT, HEADER,
            // TEXT, HEADER, TEXT] the rows get headerIds -1, 0, 0, 1, 1, because other fields take
            // maxHeaderId as it stood when they were parsed.
            formField.type == FormFieldType.HEADER -> {
                maxHeaderId++
                collapsedHeaders.add(maxHeaderId)
                formFieldData.headerId = maxHeaderId
                HeaderFormFieldViewModel(formFieldData, formField, this, true)
            }
            formField.type == FormFieldType.NESTED_OPTIONS -> {
                Log.d("FormViewModel", "NESTED_OPTIONS!!!")
                formField.options.forEach { formFieldOption ->
                    Log.d("FormViewModel", "option: ${formFieldOption.name}")
                    formFieldOption.nestedFields.forEach { nestedField ->
                        Log.d("FormViewModel", "nestedField: $nestedField")
                    }
                }
                // The options stay on the row data so addNestedOptions can later expand their
                // nested fields.
                formFieldData.nestedOptions = formField.options
                FieldBackedFormFieldViewModel(
                        formFieldData, formField, this, reportField, instanceDestroyedSubject, initValue)
            }
            else -> {
                FieldBackedFormFieldViewModel(
                        formFieldData, formField, this, reportField, instanceDestroyedSubject, initValue)
            }
        }
    }
    /**
     * Returns null for an empty list; on equal times the first field met is kept.
     */
    private fun List<ReportField>.getLastUpdated() : ReportField? {
        return this.maxByOrNull { it.updatedAt?.time ?: 0L }
    }

    /**
     * Returns row data with setId 0, flagged as grouped only when the field has a group. As a side
     * effect it records the highest stored setId for that group in maxSubGroup. For example,
     * stored setIds 0, 2, 1 give 2, and no stored fields give -1, which the group keeps only if
     * none of its fields has stored rows.
     */
    private fun getFormFieldData(index: Int, headerId: Int, formField: FormField, formRelatedFields: List<ReportField>?) : FormFieldData {
        val groupId = formField.groupId
        var setId = -1L

        if (formRelatedFields != null && formRelatedFields.isNotEmpty()) {
            for (field in formRelatedFields) {
                if (field.setId > setId) {
                    setId = field.setId
                    Log.d("FormViewModel", "found max setId = $setId groupId = $groupId")
                }
            }
        }

        var groupName: String? = null
        // A grouped field must carry groupInfo, which is asserted non-null.
        val groupInfo: GroupInfo? = if (groupId == FormField.EMPTY_GROUP ) {
            null
        } else {
            formField.groupInfo!!.apply {
                groupName = name
            }
        }

        // Several fields share one GroupInfo key, so the maximum across all of them is kept.
        groupInfo?.let {
            if (maxSubGroup.containsKey(it)) {
                maxSubGroup[it] = max(setId, maxSubGroup[it]!!)
            } else {
                maxSubGroup[it] = setId
            }
        }

        return FormFieldData(index, formField.id, headerId, groupInfo != null, groupId, groupName, 0L)
    }

    /**
     * Rebuilds allFieldViewModels so each NESTED_OPTIONS row is followed by one row per nested
     * field of every option, then by a divider. Nested rows inherit the root's header, group and
     * set, so collapsing, grouping and cloning treat them as one block. They also record
     * rootFieldId and nestedOptionId, which filterNestedOptionFieldList uses to show only the
     * selected option's rows.
     */
    private fun addNestedOptions(reportFields: List<ReportField>) {
        Log.d("FormViewModel", "addNestedOptions")

        val array = arrayListOf<FormFieldViewModel>()
        allFieldViewModels.value.forEach { formFieldViewModel ->
            Log.d("FormViewModel", "check ${formFieldViewModel.viewType}")

            if (formFieldViewModel.viewType == FormFieldViewModel.ViewType.NESTED_OPTIONS) {
                Log.d("FormViewModel", "find nested option field")
                array.add(formFieldViewModel)

                formFieldViewModel.data.nestedOptions?.forEach { option ->
                    option.nestedFields.forEach { field ->
                        Log.d("FormViewModel", "get field row for $field")
                        // Nested fields go through the same factory, so they also load their
                        // stored set-0 value and update maxSubGroup and the header numbering.
                        getFormFieldViewModel(reportFields, field).apply {
                            data.rootFieldId = formFieldViewModel.data.fieldId
                            data.headerId = formFieldViewModel.data.headerId
                            data.groupId = formFieldViewModel.data.groupId
                            data.setId = formFieldViewModel.data.setId
                            data.nestedOptionId = option.id
                            array.add(this)
                        }
                    }
                }

                // The divider starts as a copy of the root's data, then has its header, group and
                // set assigned explicitly.
                val divider = DividerFormFieldViewModel(formFieldViewModel.data.copy(), this)
                divider.data.apply {
                    headerId = formFieldViewModel.data.headerId
                    groupId = formFieldViewModel.data.groupId
                    setId = formFieldViewModel.data.setId
                }
                array.add(divider)

            } else {
                Log.d("FormViewModel", "find other field")
                array.add(formFieldViewModel)
            }
        }

        allFieldViewModels.value = array
    }

    /**
     * For each group whose stored max set id is above 0, adds one cloned set for every id from 1
     * to that max. The range test holds only when the max is at least 1, so groups with only set 0
     * or no stored rows get no clones. For example, a max of 2 calls addGroupItemsBySetId for 1
     * and then for 2.
     */
    private fun loadGroupsClones(reportFields: List<ReportField>) {
        Log.d("FormViewModel", "loadGroupsClones")
        maxSubGroup.keys.forEach { groupInfo ->
            val maxSetId: Long? = maxSubGroup[groupInfo]
            Log.d("FormViewModel", "key: $groupInfo value: $maxSetId")

            if (maxSetId!! in 1..maxSetId!!) {
                for (setId in 1..maxSetId) {
                    addGroupItemsBySetId(groupInfo.id, setId, reportFields)
                }
            }
        }
    }

    /**
     * Clones the group's set-0 rows and inserts the copies just before the group's button, keeping
     * the originals. Stored values for the clones are looked up by the setId argument, while each
     * clone's own setId becomes one more than the highest set id met before the button. On the
     * first call that is 1; on the second, the earlier clones make it 2. So both numbers agree
     * when the calls run for 1, 2 and so on in order.
     */
    private fun addGroupItemsBySetId(groupId: Int, setId: Long, reportFields: List<ReportField>) {
        Log.d("FormViewModel", "addQuestionGroup with groupId: $groupId, setId: $setId")

        val newFieldList = arrayListOf<FormFieldViewModel>()
        val newGroupFields = arrayListOf<FormFieldViewModel>()
        var maxId: Long = 0

        allFieldViewModels.value.forEach { formFieldViewModel ->
            if (formFieldViewModel.data.groupId == groupId) {
                maxId = max(maxId, formFieldViewModel.data.setId)

                // Only set-0 rows act as templates; rows of earlier clones just raise maxId.
                if (formFieldViewModel.data.setId == 0L) {
                    val groupFormFieldData = formFieldViewModel.data.copy().apply {
                        isInsideGroup = true
                        rootFieldId = formFieldViewModel.data.rootFieldId
                        nestedOptionId = formFieldViewModel.data.nestedOptionId
                        nestedOptions = formFieldViewModel.data.nestedOptions
                    }

                    when(formFieldViewModel) {
                        is HeaderFormFieldViewModel -> {
                            // Header clones start collapsed, like the originals.
                            newGroupFields.add(HeaderFormFieldViewModel(groupFormFieldData, formFieldViewModel.formField, this, true))
                        }
                        is FieldBackedFormFieldViewModel -> {
                            // Takes the first stored field of this form field with the requested
                            // set id. Without one, the clone starts from initialValue's defaults.
                            val relatedFields = reportFields.filter { it.externalFieldId == formFieldViewModel.formField.id }
                            val reportField = relatedFields.filter { it.setId == setId }.firstOrNull()
                            val initValue: Any? =  initialValue(reportField, formFieldViewModel.formField.type!!)
                            newGroupFields.add(FieldBackedFormFieldViewModel(groupFormFieldData, formFieldViewModel.formField, this, reportField, instanceDestroyedSubject, initValue))
                        }
                        is DividerFormFieldViewModel -> {
                            newGroupFields.add(DividerFormFieldViewModel(groupFormFieldData, this))
                        }
                        is GroupFormFieldViewModel -> {
                            // The button's data was copied from the group's last row, so its
                            // groupId matches and it is reached after all of the group's rows.
                            newGroupFields.forEach { groupFormFieldViewModel ->
                                val id = maxId + 1
                                groupFormFieldViewModel.data.setId = id
                            }

                            newFieldList.addAll(newGroupFields)
                        }
                    }
                }
            }
            // Every existing row is kept, so the list only grows.
            newFieldList.add(formFieldViewModel)
        }
        allFieldViewModels.value = newFieldList
    }


    /**
     * Appends a group button after each maximal run of consecutive rows sharing a groupId, and
     * skips runs of EMPTY_GROUP. A group whose rows are split by other rows gets one button per
     * run.
     */
    private fun addGroupButtons() {
        Log.d("FormViewModel", "addGroupButtons")
        var lastGroupData: FormFieldData? = null
        val allFieldWithGroup = arrayListOf<FormFieldViewModel>()

        var gIndex = 0
        allFieldViewModels.value.forEach {
            if (lastGroupData != null && it.data.groupId != lastGroupData!!.groupId) {
                gIndex += checkForGroupButton(lastGroupData!!, allFieldWithGroup, gIndex)
            }
            allFieldWithGroup.add(it)
            gIndex++
            lastGroupData = it.data
        }

        // The final run is checked after the loop, because no later row with another group id
        // triggers it.
        if (lastGroupData != null) {
            checkForGroupButton(lastGroupData!!, allFieldWithGroup, gIndex)
        }

        allFieldViewModels.value = allFieldWithGroup
    }

    /**
     * Returns how many rows it inserted, 1 or 0, which the caller adds to its running index.
     */
    private fun checkForGroupButton(lastGroupData: FormFieldData, allFieldWithGroup: MutableList<FormFieldViewModel>, position: Int) : Int {
        return if (lastGroupData.groupId != FormField.EMPTY_GROUP ) {
            val groupFormFieldData = lastGroupData.copy()
            Log.d("FormViewModel", "add end group element $groupFormFieldData")

            GroupFormFieldViewModel(groupFormFieldData, this).apply {
                groupViewModels.add(this)
                allFieldWithGroup.add(this)
            }
            1
        } else {
            0
        }
    }

    private fun addBottomControlButtons() {
        // The -1 ids keep this row outside every real header, group and field.
        val data = FormFieldData(-1, -1L, -1, false, -1, null, -1L)
        allFieldViewModels.value = allFieldViewModels.value + BottomButtonsFormFieldViewModel(data, this)
    }

    /**
     * Observes all stored fields of the report. On each emission the earlier attachment
     * subscriptions are dropped and rebuilt, because the owner-id lists in their queries come from
     * this snapshot. Without this, a field stored later would never have its files, images,
     * signatures, sketches or snapshots shown.
     */
    private fun linkReportFields() {
        Log.d("TEST_DATA", "linkReportFields called")

        val query = ReportFieldTable.reportQuery(report._id, report.id)

        db.getListAsObservable(ReportField::class.java, query)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .filterNotNull()
                .onError(FormViewModelLinkReportFieldsClosure)
                .subscribe { fields : List<ReportField?> ->
                    val reportFields = fields.filterNotNull()

                    Log.d("TEST_DATA", "linkReportFields update: ${reportFields.size}")

                    // A fresh CompositeSubscription is needed because an unsubscribed one
                    // immediately unsubscribes anything added to it afterwards.
                    compositeSubscription.unsubscribe()
                    compositeSubscription = CompositeSubscription()

                    linkFileAttachments(reportFields)
                    linkImages(reportFields)
                    linkSignatures(reportFields)
                    linkSketches(reportFields)
                    linkMapsSnapshots(reportFields)
                }
    }

    /**
     * These fields come from the database, so each _id is asserted. Every emission replaces the
     * value of each FILE_ATTACHMENTS row with the attachments owned by that row's report field.
     */
    private fun linkFileAttachments(fields: List<ReportField>) {
        val fieldsIds = fields.map { it._id!! }
        val query = FileAttachmentTable.ownersQueryIgnoreDeleted(
                fieldsIds, FileAttachmentOwnerType.REPORT_FIELD)
        val disp = db.getListAsObservable(FileAttachment::class.java, query)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .onError(FormViewModelLinkFileAttachmentsClosure2)
                .subscribe { fileAttachments ->
                    allFieldViewModels.value
                            .filterIsInstance<FieldBackedFormFieldViewModel>()
                            .forEach { fieldBackedFormFieldViewModel ->
                                if (fieldBackedFormFieldViewModel.viewType == FormFieldViewModel.ViewType.FILE_ATTACHMENTS) {
                                    fieldBackedFormFieldViewModel.currentValue.value = fileAttachments
                                            .filter { it.ownerId == fieldBackedFormFieldViewModel.reportField?._id }
                                }
                            }
                }
        compositeSubscription.add(disp)
    }

    /**
     * Follows the same pattern for PHOTOS rows, using images owned by report fields.
     */
    private fun linkImages(fields: List<ReportField>) {
        Log.d("TEST_DATA", "linkImages called")

        val fieldIds = fields.map { it._id!! }
        val query = ImageTable.ownersQueryIgnoreDeleted(
                ImageOwnerType.REPORT_FIELD, fieldIds)
        val disp = db.getListAsObservable(Image::class.java, query)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .onError(FormViewModelLinkImagesClosure2)
                .subscribe { images ->
                    Log.d("TEST_DATA", "linkImages update: ${images.size}")
                    allFieldViewModels.value
                            .filterIsInstance<FieldBackedFormFieldViewModel>()
                            .forEach { fieldBackedFormFieldViewModel ->
                                if (fieldBackedFormFieldViewModel.viewType == FormFieldViewModel.ViewType.PHOTOS) {
                                    fieldBackedFormFieldViewModel.currentValue.value = images
                                            .filter { it.ownerId == fieldBackedFormFieldViewModel.reportField?._id }
                                }
                            }
                }
        compositeSubscription.add(disp)
    }

    /**
     * Signatures and their images live in separate tables. switchMap restarts the image query
     * whenever the signature list changes, and FormViewModelLinkSignaturesClosure2x2 turns each
     * image list into SignatureImage values. SIGNATURES rows then receive the entries whose
     * signature is owned by their report field.
     */
    private fun linkSignatures(fields: List<ReportField>) {
        Log.d("TEST_DATA", "linkSignatures called")

        val signatureFieldIds = fields.map { it._id!! }
        val signatureQuery = SignatureTable
                .ownersQueryIgnoreDeleted(SignatureOwnerType.REPORT_FIELD, signatureFieldIds)
        val disp = db.getListAsObservable(Signature::class.java, signatureQuery)
                .switchMap { signatures: List<Signature> ->
                    val imageQuery = ImageTable.ownersQueryIgnoreDeleted(
                            ImageOwnerType.SIGNATURE, signatures.map { it._id!! })
                    db.getListAsObservable(Image::class.java, imageQuery)
                            .map(FormViewModelLinkSignaturesClosure2x2(signatures))
                }
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .onError(FormViewModelLinkSignaturesClosure3)
                .subscribe { signatureImages : List<SignatureImage> ->
                    Log.d("TEST_DATA", "linkSignatures update: ${signatureImages.size}")
                    allFieldViewModels.value.filterIsInstance<FieldBackedFormFieldViewModel>()
                            .forEach { fieldBackedFormFieldViewModel ->
                                if (fieldBackedFormFieldViewModel.viewType == FormFieldViewModel.ViewType.SIGNATURES) {
                                    fieldBackedFormFieldViewModel.currentValue.value = signatureImages
                                            .filter { it.signature.ownerId == fieldBackedFormFieldViewModel.reportField?._id }
                                }
                            }
                }
        compositeSubscription.add(disp)
    }

    /**
     * Uses the same two-stage pattern for sketches, feeding SKETCHES rows.
     */
    private fun linkSketches(fields: List<ReportField>) {
        Log.d("TEST_DATA", "linkSketches called")

        val sketchFieldIds = fields.map { it._id!! }
        val sketchQuery = SketchTable
                .ownersQueryIgnoreDeleted(SketchOwnerType.REPORT_FIELD, sketchFieldIds)
        val disp = db.getListAsObservable(Sketch::class.java, sketchQuery)
                .switchMap { sketches: List<Sketch> ->
                    val imageQuery = ImageTable.ownersQueryIgnoreDeleted(
                            ImageOwnerType.SKETCH, sketches.map{ it._id!! })
                    db.getListAsObservable(Image::class.java, imageQuery)
                            .map(FormViewModelLinkSketchesClosure2x2(sketches))
                }
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .onError(FormViewModelLinkSketchesClosure3)
                .subscribe { sketchImages : List<SketchImage> ->
                    Log.d("TEST_DATA", "linkSketches update: ${sketchImages.size}")
                    allFieldViewModels.value.filterIsInstance<FieldBackedFormFieldViewModel>()
                            .forEach { fieldBackedFormFieldViewModel ->
                                if (fieldBackedFormFieldViewModel.viewType == FormFieldViewModel.ViewType.SKETCHES) {
                                    fieldBackedFormFieldViewModel.currentValue.value = sketchImages
                                            .filter { it.sketch.ownerId == fieldBackedFormFieldViewModel.reportField?._id }
                                }
                            }
                }
        compositeSubscription.add(disp)
    }

    /**
     * Map snapshot images are owned directly by report fields. Each ADDRESS row is rebuilt from
     * its current display text plus the first matching image, or none. Errors are logged through
     * the subscribe error callback.
     */
    private fun linkMapsSnapshots(fields: List<ReportField>) {
        Log.d("TEST_DATA", "linkMapsSnapshots called")
        val fieldIds = fields.map { it._id!! }
        val imageQuery = ImageTable.ownersQueryIgnoreDeleted(
                ImageOwnerType.MAP_SNAPSHOT, fieldIds)
        val disp = db.getListAsObservable(Image::class.java, imageQuery)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ images ->
                    Log.d("TEST_DATA", "linkMapsSnapshots update: ${images.size}")
                    allFieldViewModels.value.filterIsInstance<FieldBackedFormFieldViewModel>()
                            .forEach { fieldBackedFormFieldViewModel ->
                                if (fieldBackedFormFieldViewModel.viewType == FormFieldViewModel.ViewType.ADDRESS) {
                                    fieldBackedFormFieldViewModel.currentValue.value = MapSnapshot(fieldBackedFormFieldViewModel.displayValue().toString(),
                                            images.filter { it.ownerId == fieldBackedFormFieldViewModel.reportField?._id }
                                                    .firstOrNull())
                                }
                            }
                }, { e: Throwable ->
                    Log.e("FormViewModel", "linkMapsSnapshots error", e)
                })
        compositeSubscription.add(disp)
    }

    /**
     * Returns the last GroupInfo key with this id in insertion order, or null if the group was
     * never recorded.
     */
    private fun groupInfoById(groupId: Int): GroupInfo? {
        return maxSubGroup.keys.lastOrNull { it.id == groupId }
    }

    /**
     * A group can be repeated only when some row of its highest recorded set holds a value. For
     * example, with a recorded max of 1, the rows of set 1 are checked and set 0 is ignored. With
     * -1 (nothing stored and nothing entered yet), no row matches and the result is false. The
     * group must be in maxSubGroup, since the lookup is asserted.
     */
    private fun isActiveGroupButton(groupId: Int) : Boolean {
        val groupInfo = groupInfoById(groupId)
        val setId = maxSubGroup[groupInfo]!!

        Log.d("FormViewModel", "isActiveGroupButton groupId: $groupId  setId: $setId")
        allFieldViewModels.value.filter { it.data.groupId == groupId }
                .filter { it.data.setId == setId }
                .forEach { formFieldViewModel ->
                    Log.d("FormViewModel", "formFieldViewModel type: ${formFieldViewModel.viewType} isEmpty: ${formFieldViewModel.isEmpty()}")
                    if (!formFieldViewModel.isEmpty()) {
                        return true
                    }
                }
        return false
    }

    private fun printAllFieldList() {
        Log.d("FormViewModel", "\nprintAllFieldList")
        logFieldList(allFieldViewModels.value)
    }

    private fun printVisibleFieldList() {
        Log.d("FormViewModel", "\nprintVisibleFieldList")
        logFieldList(fieldViewModels.value)
    }

    private fun logFieldList(list: List<FormFieldViewModel>) {
        list.forEach { formFieldViewModel ->
            when(formFieldViewModel) {
                is FieldBackedFormFieldViewModel -> {
                    Log.d("FormViewModel", "FieldBackedFormFieldViewModel type: ${formFieldViewModel.formField.type} value: ${formFieldViewModel.currentValue} item: ${formFieldViewModel.formField} data: ${formFieldViewModel.data}")
                }
                is GroupFormFieldViewModel -> {
                    Log.d("FormViewModel", "GroupFormFieldViewModel data: ${formFieldViewModel.data}")
                }
                is DividerFormFieldViewModel -> {
                    Log.d("FormViewModel", "DividerFormFieldViewModel data: ${formFieldViewModel.data}")
                }
                is HeaderFormFieldViewModel -> {
                    Log.d("FormViewModel", "HeaderFormFieldViewModel")
                }
                is BottomButtonsFormFieldViewModel -> {
                    Log.d("FormViewModel", "BottomButtonsFormFieldViewModel")
                }
            }
        }
    }

    /**
     * Raises the recorded max set for a group and never lowers it; unknown groups are ignored. For
     * example, a recorded 1 with setId 3 becomes 3, while setId 0 leaves it at 1.
     */
    private fun updateMaxSubGroup(groupId: Int, setId: Long) {
        Log.d("FormViewModel", "updateMaxSubGroup groupId: $groupId setId: $setId")

        val groupInfo = groupInfoById(groupId)
        groupInfo?.let {
            val maxSetId = maxSubGroup[it]!!
            maxSubGroup[it] = max(setId, maxSetId)
        }
    }

    /**
     * Uses the row's own group and set.
     */
    private fun updateMaxSubGroup(viewModel: FieldBackedFormFieldViewModel) {
        val setId = viewModel.data.setId
        updateMaxSubGroup(viewModel.data.groupId, setId)
    }

    /**
     * Callback through which a row reports the set it works in.
     */
    override fun updateActiveGroupSet(groupId: Int, setId: Long) {
        updateMaxSubGroup(groupId, setId)
    }

    /**
     * Collapsing or expanding a header rebuilds the visible list, which also renumbers every
     * visible row's index.
     */
    override fun hideItemsUnderHeader(headerId: Int) {
        collapsedHeaders.add(headerId)
        updateFieldList()
    }

    override fun showItemsUnderHeader(headerId: Int) {
        collapsedHeaders.remove(headerId)
        updateFieldList()
    }

    /**
     * Rebuilding re-runs filterNestedOptionFieldList, which reads the newly selected option
     * straight from each root row.
     */
    override fun onNestedOptionSelected(fieldId: Long) {
        Log.d("FormViewModel", "onNestedOptionSelected")
        updateFieldList()
    }

    /**
     * Adds a new empty set of the group just before its button, numbered one above the highest set
     * id in the list, and records that id as the group's max. isActiveGroupButton then looks at
     * the new empty set, so the button stays inactive until a value in that set is entered. For
     * example, with sets 0 and 1 present the copy gets 2.
     */
    override fun duplicateGroupItems(groupId: Int) {
        Log.d("FormViewModel", "duplicateGroupItems with id: $groupId")
        if (!isActiveGroupButton(groupId)) {
            Log.d("FormViewModel", "group buttons isn't active. id: $groupId")
            return
        }

        val newFieldList = arrayListOf<FormFieldViewModel>()
        val newGroupFields = arrayListOf<FormFieldViewModel>()
        var maxId: Long = 0

        allFieldViewModels.value.forEach { formFieldViewModel ->
            if (formFieldViewModel.data.groupId == groupId) {
                maxId = max(maxId, formFieldViewModel.data.setId)

                if (formFieldViewModel.data.setId == 0L) {
                    val groupFormFieldData = formFieldViewModel.data.copy().apply {
                        isInsideGroup = true
                        rootFieldId = formFieldViewModel.data.rootFieldId
                        nestedOptionId = formFieldViewModel.data.nestedOptionId
                        nestedOptions = formFieldViewModel.data.nestedOptions
                    }

                    when(formFieldViewModel) {
                        is HeaderFormFieldViewModel -> {
                            newGroupFields.add(HeaderFormFieldViewModel(groupFormFieldData, formFieldViewModel.formField, this, true))
                        }
                        is FieldBackedFormFieldViewModel -> {
                            // Fresh rows start with no report field and a null value; a
                            // ReportField appears only once a value is persisted.
                            newGroupFields.add(FieldBackedFormFieldViewModel(groupFormFieldData, formFieldViewModel.formField, this, null, instanceDestroyedSubject, null))
                        }
                        is DividerFormFieldViewModel -> {
                            newGroupFields.add(DividerFormFieldViewModel(groupFormFieldData, this))
                        }
                        is GroupFormFieldViewModel -> {
                            val id = maxId + 1
                            newGroupFields.forEach { groupFormFieldViewModel ->
                                groupFormFieldViewModel.data.setId = id
                            }

                            updateMaxSubGroup(groupId,  id)

                            newFieldList.addAll(newGroupFields)
                        }
                    }
                }
            }
            newFieldList.add(formFieldViewModel)
        }
        allFieldViewModels.value = newFieldList

        // The visible rows are rebuilt, so positions after the group shift.
        updateFieldList()
    }

    /**
     * Builds the visible list in two passes. The first drops rows under collapsed headers, though
     * headers themselves always stay. The second drops nested rows of unselected options. Indexes
     * are assigned last, so data.index matches each row's final position.
     */
    private fun updateFieldList() {
        val newList = allFieldViewModels.value.filter {
            it.isHeader || !collapsedHeaders.contains(it.data.headerId)
        }

        fieldViewModels.value = newList

        filterNestedOptionFieldList()

        fieldViewModels.value.forEachIndexed { index, formFieldViewModel ->
            formFieldViewModel.data.index = index
        }
    }

    /**
     * Rows that follow a NESTED_OPTIONS root and carry its form field id as rootFieldId, with the
     * same set id, form its nested block. The scan keeps those whose nestedOptionId equals the
     * selected option and drops them all when nothing is selected. The first row outside the block
     * stops the inner loop, and since markIndexSkip points at it, the next outer pass handles it.
     * For example, with a root at 3 and block rows 4 to 6, scanning resumes at 7.
     */
    private fun filterNestedOptionFieldList() {
        val newFieldList = arrayListOf<FormFieldViewModel>()
        var markIndexSkip = -1

        for (index in 0 until fieldViewModels.value.size) {
            if (index < markIndexSkip) {
                continue
            }
            val fieldViewModel = fieldViewModels.value[index]

            if (fieldViewModel is FieldBackedFormFieldViewModel) {
                if (fieldViewModel.viewType == FormFieldViewModel.ViewType.NESTED_OPTIONS) {
                    newFieldList.add(fieldViewModel)

                    val selectedOption = getSelectedOptionOrNull(fieldViewModel)

                    // nested fields follow their root field; keep only those of the selected option
                    markIndexSkip = index + 1
                    while (markIndexSkip < fieldViewModels.value.size) {
                        val formFieldViewModel = fieldViewModels.value[markIndexSkip]
                        if (formFieldViewModel.data.rootFieldId != fieldViewModel.formField.id ||
                            formFieldViewModel.data.setId != fieldViewModel.data.setId) {
                            break
                        }
                        if (selectedOption != null) {
                            // Nested rows always receive a nestedOptionId in addNestedOptions,
                            // hence the assertion.
                            val optionId = formFieldViewModel.data.nestedOptionId!!
                            if (optionId == selectedOption.id) {
                                newFieldList.add(formFieldViewModel)
                            }
                        }
                        markIndexSkip++
                    }
                } else {
                    newFieldList.add(fieldViewModel)
                }
            } else {
                newFieldList.add(fieldViewModel)
            }
        }
        fieldViewModels.value = newFieldList
    }

    /**
     * A non-null local id takes precedence, otherwise the server id is used. Either way the report
     * must already exist locally.
     */
    fun queryReport(id: Long?, externalId: Long?) : Report {
        val report = if (id != null) { //internal Id
            db.getBlocking(Report::class.java, ReportTable.idQuery(id))!!
        } else {
            db.getBlocking(Report::class.java, ReportTable.externalIdQuery(externalId!!))!!
        }
        return report
    }

    /**
     * Runs on IO. position indexes the visible list as it stands when the coroutine runs, and rows
     * that are not field-backed are ignored. The report field is created and stored first because
     * the attachment needs its local _id as owner.
     */
    fun onFileAdded(fileName: String, fileSize: Long, fileExtension: String, fileMimeType: String, filePath: String, position: Int) = scope.launch(Dispatchers.IO) {
        ensureReport()
        val newFileVM = fieldViewModels.value[position] as? FieldBackedFormFieldViewModel ?: return@launch
        newFileVM.currentValue

        val reportField = reportField(newFileVM, true)

        val fileAttachmentAddUseCase = FileAttachmentAddUseCase(dbMetadata, fileName, fileSize, fileExtension, fileMimeType, filePath, reportField._id!!,
                FileAttachmentOwnerType.REPORT_FIELD,
                syncManager.accountManager, locationService.currentLocation.value)
        val addedFileAttachment = fileAttachmentAddUseCase.run()

        // The field is marked dirty only when the added file is within the picker size limit.
        if (!addedFileAttachment.exceedsFilepickerSizeLimit()) {
            //make dirty
            val field = newFileVM.reportField!!
            field.dirtyAt = System.currentTimeMillis()
            dbMetadata.putBlocking(field)
        }

        // Hands the report to syncHelper unless it is still temporary, then records the row's set
        // as in use for its group.
        updateSyncField()

        updateMaxSubGroup(newFileVM)
    }

    /**
     * Dirtying follows the same size rule as onFileAdded. The row must already hold a report
     * field, since it is asserted.
     */
    fun onFileRemoved(filePosition: Int, file: FileAttachment) = scope.launch(Dispatchers.IO) {
        val newFileVM = fieldViewModels.value[filePosition] as? FieldBackedFormFieldViewModel ?: return@launch
        FileAttachmentRemoveUseCase(file, dbMetadata).run()
        if (!file.exceedsFilepickerSizeLimit()) {
            //make dirty
            val field = newFileVM.reportField!!
            field.dirtyAt = System.currentTimeMillis()
            dbMetadata.putBlocking(field)
        }

        updateSyncField()
    }

    /**
     * Unlike removal, cancelling an upload marks the field dirty whatever the file size.
     */
    fun onFileUploadCancel(filePosition: Int, file: FileAttachment) = scope.launch(Dispatchers.IO) {
        val newFileVM = fieldViewModels.value[filePosition] as? FieldBackedFormFieldViewModel ?: return@launch
        FileAttachmentRemoveUseCase(file, dbMetadata).run()

        //make dirty
        val field = newFileVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()
    }

    /**
     * Image rows follow the file pattern without any size check, so the field is always marked
     * dirty.
     */
    fun onImageAdded(filename: String, position: Int) = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "onImageAdded $filename $position")

        ensureReport()

        val newImageVM = fieldViewModels.value[position] as? FieldBackedFormFieldViewModel ?: return@launch
        val reportField = reportField(newImageVM, true)

        ImageAddUseCase(dbMetadata, syncManager.accountManager, locationService.currentLocation.value,
                filename, reportField._id!!, ImageOwnerType.REPORT_FIELD, true).run()
        //make dirty
        val field = newImageVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()

        updateMaxSubGroup(newImageVM)
    }

    fun onImageRemoved(fieldPosition: Int, image: Image) = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "onImageRemoved $fieldPosition")

        val newImageVM = fieldViewModels.value[fieldPosition] as? FieldBackedFormFieldViewModel ?: return@launch
        ImageRemoveUseCase(image, dbMetadata).run()
        //make dirty
        val field = newImageVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()
    }

    /**
     * Builds a Signature owned by the row's report field and lets SignatureAddUseCase store it
     * together with its image file, passing the account manager and current location. A logged-in
     * user must exist, since it is asserted.
     */
    fun onSignatureAdded(filename: String, name: String, position: Int) = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "onSignatureAdded $filename $name $position")

        ensureReport()
        val newSignatureVM = fieldViewModels.value[position] as? FieldBackedFormFieldViewModel ?: return@launch

        val fieldViewModel = fieldViewModels.value[position] as FieldBackedFormFieldViewModel
        val reportField = reportField(fieldViewModel, true)

        val loggedInUser = syncManager.accountManager.user!!
        val author = Author(loggedInUser.id, loggedInUser.username, loggedInUser.firstName, loggedInUser.lastName, loggedInUser.companyName)
        val signature = Signature(null, null, System.currentTimeMillis(), name, reportField._id,
                SignatureOwnerType.REPORT_FIELD, null)
        val signatureAddUseCase = SignatureAddUseCase(signature, dbMetadata, syncManager.accountManager,
                locationService.currentLocation.value, filename)
        signatureAddUseCase.run()

        //make dirty
        val field = newSignatureVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()

        updateMaxSubGroup(fieldViewModel)
    }

    fun onSignatureRemoved(fieldPosition: Int, signature: SignatureImage) = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "onSignatureRemoved $fieldPosition")

        val newSignatureVM = fieldViewModels.value[fieldPosition] as? FieldBackedFormFieldViewModel ?: return@launch
        SignatureRemoveUseCase(signature, dbMetadata).run()
        //make dirty
        val field = newSignatureVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()
    }

    /**
     * Stores the Sketch first so that its _id can own the Image. The image records the file name,
     * the current location with its accuracy and age, and the user as author.
     */
    fun onSketchAdded(filename: String, name: String, position: Int)  = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "onSketchAdded $filename $name $position")

        ensureReport()
        val newSketchVM = fieldViewModels.value[position] as? FieldBackedFormFieldViewModel ?: return@launch

        val fieldViewModel = fieldViewModels.value[position] as FieldBackedFormFieldViewModel
        val reportField = reportField(fieldViewModel, true)

        val loggedInUser = syncManager.accountManager.user!!
        val sketchAuthor = Author(loggedInUser.id, loggedInUser.username, loggedInUser.firstName, loggedInUser.lastName,
                loggedInUser.companyName)

        val sketch = Sketch(null, null, System.currentTimeMillis(), name, reportField._id,
                SketchOwnerType.REPORT_FIELD, null)
        dbMetadata.putBlocking(sketch)

        val mapLocation = locationService.currentLocation.value
        val image = Image(null, null, System.currentTimeMillis(), true, sketchAuthor, null, sketch._id,
                ImageOwnerType.SKETCH, null, mapLocation?.latitude, mapLocation?.longitude,
                mapLocation?.accuracy?.toDouble(), mapLocation?.age(), null, false, filename)
        dbMetadata.putBlocking(image)

        //make dirty
        val field = newSketchVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateMaxSubGroup(fieldViewModel)

        updateSyncField()
    }

    /**
     * Soft-deletes both the image and the sketch, marking each dirty rather than removing rows,
     * and then dirties the owning field.
     */
    fun onSketchRemoved(fieldPosition: Int, sketchImage: SketchImage)  = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "onSketchRemoved $fieldPosition")

        val newSketchVM = fieldViewModels.value[fieldPosition] as? FieldBackedFormFieldViewModel ?: return@launch

        sketchImage.image.run {
            isDeleted = true
            dirtyAt = System.currentTimeMillis()
            dbMetadata.putBlocking(this)
        }
        sketchImage.sketch.run {
            isDeleted = true
            dirtyAt = System.currentTimeMillis()
            dbMetadata.putBlocking(this)
        }
        //make dirty
        val field = newSketchVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()
    }


    /**
     * Replaces the row's map snapshot. Any existing image is soft-deleted, a new MAP_SNAPSHOT
     * image is built and owned by the report field, and the row shows the new address with it. The
     * image is written only when a file path is given.
     */
    fun currentLocationValueSet(location: LatLng?, address: String?, filepath: String?, position: Int) = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "currentLocationValueSet $address $position $filepath")

        ensureReport()
        val newVM = fieldViewModels.value[position] as? FieldBackedFormFieldViewModel ?: return@launch

        //need to remove photoes if remain
        val mapSnapshotValueOnStart = newVM.currentValue.value
        if (mapSnapshotValueOnStart != null) {
            val mapSnapshot = mapSnapshotValueOnStart as MapSnapshot
            if (mapSnapshot.hasValidImage()) {
                mapSnapshot.image!!.run {
                    isDeleted = true
                    dirtyAt = System.currentTimeMillis()
                    dbMetadata.putBlocking(this)
                }
            }
        }

        val reportField = reportField(newVM, true)

        val loggedInUser = syncManager.accountManager.user!!
        val author = Author(loggedInUser.id, loggedInUser.username, loggedInUser.firstName, loggedInUser.lastName,
                loggedInUser.companyName)

        val image = Image(null, null, System.currentTimeMillis(), true, author, null, reportField._id,
                ImageOwnerType.MAP_SNAPSHOT, null, location?.latitude, location?.longitude, null, null,
                ISO8601Date(System.currentTimeMillis()), false, filepath)
        newVM.currentValue.value = MapSnapshot(address, image)

        if(filepath != null) {
            dbMetadata.putBlocking(image)
        }

        val field = newVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()

        updateMaxSubGroup(newVM)
    }

    /**
     * Clears the location by soft-deleting any stored snapshot image and setting the row to an
     * empty MapSnapshot. The report field's text is not changed here.
     */
    fun currentLocationRemoved(position: Int) = scope.launch(Dispatchers.IO) {
        Log.d("FormViewModel", "onLocationRemoved $position")

        val newVM = fieldViewModels.value[position] as? FieldBackedFormFieldViewModel ?: return@launch
        //rem mapsnapshot image
        val mapSnapshotValue = newVM.currentValue.value
        if (mapSnapshotValue != null) {
            val snapshotValue = mapSnapshotValue as MapSnapshot
            if (snapshotValue.hasValidImage()) {
                snapshotValue.image!!.run {
                    isDeleted = true
                    dirtyAt = System.currentTimeMillis()
                    dbMetadata.putBlocking(this)
                }
            }
        }
        newVM.currentValue.value = MapSnapshot(null, null)

        val field = newVM.reportField!!
        field.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(field)

        updateSyncField()
    }

    //go to email screen
    fun sendEmail() {
        // Starts the report check in the background; the message below is built right away from
        // the current values.
        ensureReport()

        val user = syncManager.accountManager.user!!
        val emailUserName = user.emailUserName

        // Falls back to the form name when no title is set. For example, the title Site A and user
        // name U give the subject "Site A created by U".
        val titleText: String? = if (!TextUtils.isEmpty(reportTitle)) reportTitle else form.name
        val emailTitle = "$titleText created by $emailUserName"

        val messageBody = StringBuilder()
                .append(titleText)
                .append(": ")
                .append(shareManager.shareURL(report))
                .append("\n\n")
                .append("Come back to this link at anytime to see the most current updated data on this report.\n\n")
                .append(emailUserName)
                .toString()

        // The email intent goes out through the intents stream for the screen to start.
        intents.onNext(emailIntentMessage(emailTitle, messageBody))
    }

    /**
     * Returns the row's report field on IO, creating it if needed. An existing field is written
     * again for every type outside the listed value types. A new field gets this report's local
     * and server ids, the form field id and the row's set id, and dirtyAt is set to now only when
     * dirtyIfCreating is true. The new field is stored at once, and callers dereference its _id
     * right after.
     */
    internal suspend fun reportField(from: FieldBackedFormFieldViewModel, dirtyIfCreating: Boolean): ReportField {
        return withContext(Dispatchers.IO) {
            Log.d("FormViewModel", "return REPORT FIELD type: ${from.formField.type} :${from.reportField}")

            if (from.reportField != null) {
                if (from.formField.type != FormFieldType.TEXT &&
                        from.formField.type != FormFieldType.NUMBER &&
                        from.formField.type != FormFieldType.REPORT_TITLE &&
                        from.formField.type != FormFieldType.CURRENCY &&
                        from.formField.type != FormFieldType.MULTIPLE_OPTIONS &&
                        from.formField.type != FormFieldType.DATE &&
                        from.formField.type != FormFieldType.TIME &&
                        from.formField.type != FormFieldType.REPORT_TITLE) {
                    Log.d("FormViewModel", "put field1: ${from.reportField!!}")

                    dbMetadata.putBlocking(from.reportField!!)
                }
                from.reportField!!
            } else {
                val dirtyAt = if (dirtyIfCreating) System.currentTimeMillis() else null
                from.reportField = ReportField(null, null, dirtyAt, report._id, null, report.id,
                        from.formField.id, from.data.setId, null, null, null, null, chosenAnswer = null)

                Log.d("FormViewModel", "put field2: ${from.reportField!!}")
                dbMetadata.putBlocking(from.reportField!!)
                from.reportField!!
            }
        }
    }

    /**
     * Does the same lookup without touching the database: a newly made field lives only on the row
     * until something stores it.
     */
    private fun reportFieldNotBlocking(from: FieldBackedFormFieldViewModel, dirtyIfCreating: Boolean): ReportField {
        Log.d("FormViewModel", "return REPORT FIELD type: ${from.formField.type} :${from.reportField}")

        return if (from.reportField != null) {
            from.reportField!!
        } else {
            val dirtyAt = if (dirtyIfCreating) System.currentTimeMillis() else null
            val setId = from.data.setId
            from.reportField = ReportField(null, null, dirtyAt, report._id, null, report.id,
                    from.formField.id, setId, null, null, null, null, chosenAnswer = null)

            from.reportField!!
        }
    }

    /**
     * Called with a visible position after a row's value changes. The value is converted into the
     * report field's columns by type and compared with what the field holds. Only on a change is a
     * dirty copy put on the row and passed to FormViewModelPersistValueClosure2 on scope.
     * Attachment-type rows skip the comparison and go to FormViewModelPersistValueClosure at once.
     * Out-of-range positions and rows without a field are ignored after ensureReport has been
     * started.
     */
    override fun persistValue(position: Int) {
        Log.d("FINAL_ENSURE_REPORT", "persistValue $position")
        Log.d("FormViewModel", "persistValue: $position")
        ensureReport()

        if (fieldViewModels.value.size <= position) {
            Log.d("FormViewModel", "$position is bigger size")
            return
        }

        val fieldViewModel = fieldViewModels.value[position]

        if (fieldViewModel !is FieldBackedFormFieldViewModel) {
            Log.d("FormViewModel", "Is not FieldBackedFormFieldViewModel! ${fieldViewModels.value[position]}")
            return
        }
        val fieldBackedViewModel = fieldViewModel

        // shared with the coroutines that persist the field
        val reportField = AtomicReference<ReportField?>(reportFieldNotBlocking(fieldBackedViewModel, false))
        val value = fieldBackedViewModel.currentValue.value
        val setId = fieldBackedViewModel.data.setId

        var averageDate: String? = null
        var averageTime: String? = null
        var averageText: String? = null
        // A single option value supplies chosenAnswer by its id; any other value leaves it null.
        val chosenAnswer: Long? = if (value is FormFieldOption) value.id else null

        val selectedOptions: List<FormFieldOption>? = null
        val multiAnswers = AtomicReference<List<*>?>(null)
        var mapSnapshot = MapSnapshot(null, null)

        when (fieldBackedViewModel.formField.type) {
            FormFieldType.MULTIPLE_OPTIONS -> multiAnswers.set(value as List<*>?)
            FormFieldType.DATE -> averageDate = value?.toString()
            // The row shows 12-hour time and storage holds 24-hour time, so 2:05 PM becomes
            // 14:05:00. A string in any other format makes parse throw ParseException.
            FormFieldType.TIME -> averageTime = (value?.toString())?.let { it.to24Hour() }
            FormFieldType.PHOTOS, FormFieldType.SIGNATURES,
            FormFieldType.SKETCHES, FormFieldType.FILE_ATTACHMENTS -> {}
            FormFieldType.ADDRESS -> {
                // ADDRESS keeps both the text form of the snapshot and its image, and a null value
                // becomes an empty snapshot.
                mapSnapshot = value as MapSnapshot? ?: MapSnapshot(null, null)
                averageText = value?.toString()
            }
            else -> averageText = value?.toString()
        }

        if (fieldBackedViewModel.formField.type == FormFieldType.REPORT_TITLE) {
            reportTitle = averageText
        }

        Log.d("FormViewModel", "position: $position  date: $averageDate time: $averageTime text: $averageText selectedOptions: $selectedOptions")
        Log.d("FormViewModel", "position: $position  field date: ${reportField.get()!!.date} time: ${reportField.get()!!.time} text: ${reportField.get()!!.text} selectedOptions: ${reportField.get()!!.options}")

        // Null and empty text count as equal, as do null and empty lists, so clearing a field that
        // was never filled is not a change. For example, stored text null with new text empty
        // gives no change.
        val isValueChanged = when(fieldBackedViewModel.formField.type) {
            FormFieldType.ADDRESS -> {
                var isChanged = false
                isChanged = averageText != reportField.get()!!.text && !(reportField.get()!!.text == null && averageText == "")
                isChanged = isChanged || (mapSnapshot.image != reportField.get()!!.mapSnapshot)
                isChanged
            }
            FormFieldType.PHOTOS, FormFieldType.SKETCHES,
            FormFieldType.SIGNATURES, FormFieldType.FILE_ATTACHMENTS -> {
                Log.d("FormViewModel", "put field4 ${fieldBackedViewModel.formField.type}: ${reportField.get()}")

                scope.launch(block = FormViewModelPersistValueClosure(this, reportField))
                return
            }
            FormFieldType.REPORT_TITLE -> {
                // A title counts as changed only when it differs from the dated default and is not
                // empty, so a default title alone never produces a dirty field.
                averageText != defaultTitle && !averageText.isNullOrEmpty()
            }
            else -> {
                averageDate != reportField.get()!!.date ||
                        averageTime != reportField.get()!!.time ||
                        averageText != reportField.get()!!.text && !(reportField.get()!!.text == null && averageText == "") ||
                        selectedOptions != reportField.get()!!.options && !(nullableListSize(selectedOptions) == 0 && nullableListSize(reportField.get()!!.options) == 0) ||
                        multiAnswers.get() != reportField.get()!!.multiAnswers && !(nullableListSize(multiAnswers.get()) == 0 && nullableListSize(reportField.get()!!.multiAnswers) == 0) ||
                        chosenAnswer != reportField.get()!!.chosenAnswer
            }
        }

        if (isValueChanged) {
            // The copy carries every other property of the stored field. multiAnswers is not set
            // in it and goes to the closure separately.
            val field = reportField.get()!!.copy(dirtyAt = System.currentTimeMillis(),
                    setId = setId,
                    text = averageText,
                    date = averageDate,
                    time = averageTime,
                    options = selectedOptions,
                    mapSnapshot = mapSnapshot.image,
                    chosenAnswer = chosenAnswer)

            fieldBackedViewModel.reportField = field
            // A value entered in a set makes that set the group's recorded max, which is what lets
            // the group button duplicate.
            updateMaxSubGroup(fieldBackedViewModel)
            reportField.set(field)

            Log.d("FormViewModel", "put field4 ${fieldBackedViewModel.formField.type}: ${reportField.get()}")

            scope.launch(block = FormViewModelPersistValueClosure2(this, reportField, fieldBackedViewModel, field, multiAnswers))
        }
    }

    private fun <T> nullableListSize(items: List<T>?) = items?.size ?: 0//if null - default value 0

    /**
     * Makes the stored multi-answer links of a field match the UI list by multiAnswerId. New ids
     * become new dirty rows, ids whose isDeleted differs are updated, and stored ids missing from
     * the UI are marked deleted. Deleted rows never sent to the server (id null) are removed from
     * the database, and all others are saved. For example, stored {A, B} against UI {B, C} creates
     * C, marks A deleted, and leaves B untouched when its flag matches.
     */
    internal fun updateMultiOptions(field: ReportField, options: List<ReportField2MultiAnswer>?) {
        // A field that was never stored has no links to reconcile.
        if (field._id == null && field.id == null) {
            return
        }

        val answers = arrayListOf<ReportField2MultiAnswer>()
        options?.let { answers.addAll(it) }

        val answersFromDb = db.getListBlocking(ReportField2MultiAnswer::class.java,
                ReportField2MultiAnswerTable.reportFieldQuery(field._id, field.id))

        //get object to save
        val dbAnswersToSave = arrayListOf<ReportField2MultiAnswer>()
        for (answerUi in answers) {
            val answerDb = answersFromDb.firstOrNull { answerUi.multiAnswerId ==  it.multiAnswerId }
            if (answerDb == null) {
                val newAnswerDb = ReportField2MultiAnswer(answerUi.multiAnswerId, field._id, field.id)
                newAnswerDb.dirtyAt = Date().time
                dbAnswersToSave.add(newAnswerDb)
            } else if (answerUi.isDeleted != answerDb.isDeleted) {
                answerDb.apply {
                    dirtyAt = Date().time
                    isDeleted = answerUi.isDeleted
                    dbAnswersToSave.add(this)
                }
            }
        }
        for (answerDb in answersFromDb) {
            val newAnswerUi = answers.firstOrNull { answerDb.multiAnswerId == it.multiAnswerId }
            if (newAnswerUi == null) {
                answerDb.apply {
                    dirtyAt = Date().time
                    isDeleted = true
                    dbAnswersToSave.add(this)
                }
            }
        }
        val dbAnswersToDelete = dbAnswersToSave
                .filter { it.isDeleted and (it.id == null) }

        val dbAnswersToUpdate = dbAnswersToSave
            .filter { (it.isDeleted  and (it.id != null)) or (!it.isDeleted) }
            .toMutableList()

        for (answer in dbAnswersToDelete) {
            db.deleteBlocking(answer)
        }

        if (dbAnswersToUpdate.isNotEmpty()) {
            dbMetadata.putListBlocking(dbAnswersToUpdate)
        }
    }

    /**
     * Returns the first invalid row in the full list, hidden rows included, or -1. The index is
     * not a visible position.
     */
    fun findFirstNotValidFieldIndex(): Int {
        allFieldViewModels.value.forEachIndexed { index, formFieldViewModel ->
            if (!formFieldViewModel.isValidCurrentValue()) {
                return index
            }
        }
        return -1
    }

    /**
     * Counts rows that take input and currently hold a value, across the full list.
     */
    fun findCountOfFilledFields(): Int {
        return allFieldViewModels.value.filter { !it.isEmpty() && it.isFillable() }.count()
    }

    /**
     * Location tracking and the sync manager's active-screen state follow activation.
     */
    override fun onActivated() {
        super.onActivated()
        locationService.start()
        syncManager.setActiveScreen(ActiveScreen.FORM)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        locationService.stop()
        syncManager.clearActiveScreen()
        // Cancelling only the children stops pending handlers launched on scope while the scope
        // stays usable for the next activation.
        scope.coroutineContext.cancelChildren()
    }

    fun restartLocationService() {
        locationService.stop()
        locationService.start()
    }

    /**
     * Maps a stored field to the row's starting value. Attachment types start with empty lists
     * that the link observers fill. ADDRESS starts as the text plus the stored snapshot image.
     * TIME is shown in 12-hour form, so 14:05:00 becomes 2:05 PM. REPORT_TITLE never starts null.
     */
    private fun initialValue(reportField: ReportField?, type: FormFieldType): Any? {
        return when(type) {
            FormFieldType.TIME -> if (reportField != null && reportField.time != null) reportField.time!!.toAmPm() else null
            FormFieldType.DATE -> reportField?.date
            FormFieldType.MULTIPLE_OPTIONS -> reportField?.multiAnswers
            FormFieldType.PHOTOS,
            FormFieldType.SKETCHES,
            FormFieldType.SIGNATURES,
            FormFieldType.FILE_ATTACHMENTS -> listOf<Any>()
            FormFieldType.REPORT_TITLE -> if (reportField?.text != null) reportField.text else ""
            FormFieldType.ADDRESS -> MapSnapshot(reportField?.text, reportField?.mapSnapshot ?: null)
            else -> reportField?.text
        }
    }

    /**
     * Updates the report's temporary and not-completed flags on IO and returns the launched Job. A
     * temporary report becomes permanent once any row is filled, unless the only filled row is the
     * default title; at that point dirtyAt and, if known, the current location are set. The
     * not-completed flag follows isReportSufficient in both directions. The report is stored and
     * synced only if a flag changed.
     */
    fun ensureReport() : Job {
        return scope.launch(Dispatchers.IO) {

            Log.d("FormViewModel", "ensureReport temporary: ${report.temporary} visible: ${report.visible}")
            var isTemporary = report.temporary
            var isNotCompleted = report.visible//notCompleted

            if (report.temporary) {
                Log.d("FormViewModel", "is temporary")
                //check user filled?
                val thatCountOfFilledFields = findCountOfFilledFields()
                if (thatCountOfFilledFields > 0) {
                    Log.d("FormViewModel", "user filled at least 1 element")

                    // For example, a single filled row holding the dated default title keeps the
                    // report temporary, while two filled rows do not.
                    if (thatCountOfFilledFields == 1 && isReportTitleDefault()) { // 1 value is report title
                        Log.d("FormViewModel", "filled element is default report title")
                    } else {
                        report.dirtyAt = System.currentTimeMillis()
                        val lastLocation = locationService.currentLocation.value
                        if (lastLocation != null) {
                            report.lat = lastLocation.latitude
                            report.lng = lastLocation.longitude
                            report.locationRadius = lastLocation.accuracy.toDouble()
                            report.locationAge = lastLocation.age()
                        }
                        isTemporary = false
                    }
                }
            }
            if (report.visible) {
                Log.d("FormViewModel", "report is notCompleted")
                if (isReportSufficient()) {
                    isNotCompleted = false
                    Log.d("FormViewModel", "user filled all required fields, don't mark it in red")
                }
            } else {
                Log.d("FormViewModel", "report isn't notCompleted")
                if (!isReportSufficient()) {
                    isNotCompleted = true
                    Log.d("FormViewModel", "user removed required field, mark it in red")
                }
            }
            // The location and dirtyAt set above reach the database only through this write, which
            // always runs when the temporary flag was cleared.
            if (report.temporary != isTemporary || report.visible != isNotCompleted) {
                Log.d("FormViewModel", "changes detected temporary: $isTemporary red: $isNotCompleted")
                report.temporary = isTemporary
                report.visible = isNotCompleted
                Log.d("FormViewModel", "update report $report")

                dbMetadata.putBlocking(report)
                updateSyncField()
            }
        }
    }

    /**
     * Sufficient means every row in the full list is valid and at least one fillable row holds a
     * value.
     */
    private fun isReportSufficient() : Boolean {
        //each field valid and at least one filled
        val indexAsFirstNotValidField = findFirstNotValidFieldIndex()
        val thatCountOfFilledFields = findCountOfFilledFields()


        Log.d("DEBUG", "isReportSufficient() findFirstNotValidFieldIndex = $indexAsFirstNotValidField, " +
                "findCountOfFilledFields = $thatCountOfFilledFields")
        return indexAsFirstNotValidField == -1 && thatCountOfFilledFields > 0
    }

    /**
     * Compares the first REPORT_TITLE row with the dated default, and returns false when the form
     * has no title row. A title kept from another day carries that day's date, so it no longer
     * counts as default.
     */
    fun isReportTitleDefault() : Boolean {
        allFieldViewModels.value.forEach {
            if (it.viewType == FormFieldViewModel.ViewType.REPORT_TITLE) {
                return (it as FieldBackedFormFieldViewModel)
                        .currentValue.value == defaultTitle
            }
        }
        return false
    }

    /**
     * Locale.US fixes the AM/PM markers regardless of the device language.
     */
    private fun String.to24Hour() : String {
        val timeValue = SimpleDateFormat("h:mm a", Locale.US).parse(this)
        return SimpleDateFormat("HH:mm:ss", Locale.US).format(timeValue)
    }

    /**
     * Reverses to24Hour, so a stored 09:30:00 is shown as 9:30 AM.
     */
    private fun String.toAmPm() : String {
        val timeValue = SimpleDateFormat("HH:mm:ss", Locale.US).parse(this)
        return SimpleDateFormat("h:mm a", Locale.US).format(timeValue)
    }

    /**
     * Temporary reports are never handed to syncHelper; the write paths above call this after
     * storing.
     */
    internal fun updateSyncField() {
        if (!report.temporary) {
            syncHelper.updateRootObject(report)
        }
    }

    /**
     * Status codes derived from stored state: -2 when the report is temporary and has no stored
     * fields, 11 when some field is dirty and the report has no server id, 12 when a field is
     * dirty and it has one, and -1 otherwise. A temporary report whose stored fields are all clean
     * also gives -1.
     */
    val currentReportStatusBeforeEmailing: Int get() {
        val reportCopy = report.copy()

        val reportId = reportCopy?._id
        val reportSrvId = reportCopy?.id

        val savedReportFields = db.getListBlocking(ReportField::class.java, ReportFieldTable.reportQuery(reportId, reportSrvId))
        if (reportCopy.temporary && savedReportFields.isEmpty()) {
            //has not yet been saved
            return -2
        }
        val savedDirtyField = savedReportFields.firstOrNull { it.dirtyAt != null }
        if (savedDirtyField != null) {
            //is saved and been edited
            return if (reportCopy.id == null) 11 else 12
        }
        //is up to date
        return -1
    }

    /**
     * Writes the dated default title into the title field when the title is empty, or when it is
     * the default and more than one row is filled. It returns early for a temporary report with no
     * filled rows. The stored field with the same externalFieldId is preferred over the row's
     * in-memory field, and only the first title row is handled.
     */
    fun finalEnsureReportTitle(invalidFieldIndex: Int, countOfFilledFields: Int) = scope.launch(Dispatchers.IO) {
        Log.d("FINAL_ENSURE_REPORT", "finalEnsureReport $invalidFieldIndex, $countOfFilledFields")

        ensureReport()

        if (countOfFilledFields == 0 && report.temporary) { return@launch }

        var report_title_must_exist = false

        for (formFieldViewModel in allFieldViewModels.value) {
            if (formFieldViewModel is FieldBackedFormFieldViewModel) {
                if (formFieldViewModel.viewType == FormFieldViewModel.ViewType.REPORT_TITLE) {
                    val averageText =  formFieldViewModel.currentValue.value?.toString()
                    val setId =  formFieldViewModel.data.setId

                    // && binds before ||, so this reads: an empty title, or a default title
                    // together with more than one filled row.
                    if (averageText.isNullOrEmpty() || isReportTitleDefault() && countOfFilledFields > 1) {
                        val titleText = defaultTitle
                        val currentReport = report.copy()
                        val reportFields = db.getListBlocking(ReportField::class.java,
                            ReportFieldTable.reportQuery(currentReport?._id, currentReport?.id))
                        var reportField = run fld@ {
                            reportFields.forEach { reportField2 ->
                                if (reportField2.externalFieldId ==
                                        formFieldViewModel.reportField?.externalFieldId) {
                                    return@fld reportField2
                                }
                            }
                            return@fld null
                        }
                        if (reportField == null) {
                            reportField = reportFieldNotBlocking(formFieldViewModel, false)
                        }

                        reportField = reportField.copy(dirtyAt = System.currentTimeMillis(),
                                setId = setId,
                                text = titleText)

                        formFieldViewModel.reportField = reportField

                        Log.d("FINAL_ENSURE_REPORT", "put field6 ${formFieldViewModel.formField.type}: $reportField")
                        dbMetadata.putBlocking(reportField)
                        formFieldViewModel.currentValue.value = titleText

                        report_title_must_exist = true
                        break
                    } else {
                        Log.d("FINAL_ENSURE_REPORT", "keep existing title $averageText")
                        report_title_must_exist = true
                        continue
                    }
                }
            }
        }

        if (!report_title_must_exist) { Log.d("FINAL_ENSURE_REPORT", "didn't find TitleField") }

        if (invalidFieldIndex != -1) { //form not finished
            Log.d("FINAL_ENSURE_REPORT", "has invalid field index")
        }
    }

    /**
     * Returns null when the row has no value. Otherwise it returns the first option whose name
     * equals a String value or whose id equals a FormFieldOption value.
     */
    private fun getSelectedOptionOrNull(field: FieldBackedFormFieldViewModel) : FormFieldOption? {
        field.options.forEach { option ->
            val value = field.currentValue.value ?: return null
            if (isValueContainOption(value, option)) {
                return option
            }
        }
        return null
    }

    private fun isValueContainOption(value: Any, option: FormFieldOption) : Boolean {
        if (value is String) {
            if (option.name == value) {
                return true
            }
        } else if (value is FormFieldOption) {
            if (option.id == value.id) {
                return true
            }
        }
        return false
    }

    /**
     * Asserts selectedFileId, and yields null when no attachment has that id.
     */
    private fun getSelectedFile() : FileAttachment? {
        return db.getBlocking(FileAttachment::class.java, FileAttachmentTable.idQuery(selectedFileId!!))
    }

    fun closeScreen() {}

    /**
     * Bundle keys that init reads back.
     */
    companion object {
        const val KEY_TAG = "FormViewModel"
        const val KEY_FORM_ID = "FormViewModel.formId"
        const val KEY_REPORT_ID = "FormViewModel.reportId"
        const val KEY_EXTERNAL_REPORT_ID = "FormViewModel.externalReportId"

        /**
         * All three ids are stored and init asserts each one, so callers must pass a value even
         * when the report has no server id.
         */
        fun create(externalFormId: Long, reportId: Long, externalReportId: Long) = FormViewModel(JvmBundle()
                .put(KEY_FORM_ID, externalFormId)
                .put(KEY_REPORT_ID, reportId)
                .put(KEY_EXTERNAL_REPORT_ID, externalReportId))

        /**
         * Inserts a new report first and opens it by its local id; a report without a server id
         * passes -1 as externalReportId.
         */
        fun create(dbMetadata: DbMetadataHelper, accountManager: AccountManager, externalFormId: Long, externalProjectId: Long):FormViewModel {
            val report = createReport(dbMetadata, accountManager, externalFormId, externalProjectId)
            return create(externalFormId, report._id!!, report.id ?: -1L)
        }

        /**
         * The creation time is the device clock plus the offset from getCurrentOffsetFromManager.
         * The current user's id, which must be present, and a fresh uniqueClientKey are recorded,
         * and create asserts the report's _id after this write.
         */
        private fun createReport(dbMetadata: DbMetadataHelper, accountManager: AccountManager, formId: Long, projectId: Long): Report { // and insert in Db
            val currentUserId = accountManager.user?.id!!
            val currentDate = System.currentTimeMillis() + dbMetadata.getCurrentOffsetFromManager()

            val report = Report(null, null, null, ISO8601Date(currentDate), null, formId, projectId,
                    currentUserId, uniqueClientKey(), true, null, false)

            dbMetadata.putBlocking(report)

            return report
        }
    }

}
