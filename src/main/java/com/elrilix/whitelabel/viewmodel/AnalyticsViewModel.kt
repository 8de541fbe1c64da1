/*
 * Backs an analytics screen. The selected chart type chooses a database query, and its rows are
 * counted into 7, 14, 30 and 60-day windows by creation date and turned into circle items. Dagger
 * injection in init supplies context, db and config, so it must run before the title is set and
 * before any query runs. Each change to selectedChartType re-runs the pipeline until
 * instanceDestroyedSubject emits.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.IssueTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import rx.Observable

class AnalyticsViewModel(bundle: JvmBundle) : ViewModel(bundle) {
    override val title: String = "Analytics"
    /**
     * toString returns the display title, so converting a constant to a string shows the Config
     * text, not the enum name.
     */
    enum class ChartType(val title: String) {
        OBSERVATIONS_PERFORMED(Config.OBSERVATION_DISPLAY),
        OPEN_ISSUES(Config.OPEN_ISSUES_DISPLAY);

        override fun toString(): String {
            return title
        }
    }

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var config: Config

    val analyticsItems: Variable<List<AnalyticItemViewModel>> = Variable(emptyList())
    val selectedChartType: Variable<ChartType> = Variable(ChartType.OBSERVATIONS_PERFORMED)
    var chartTypes = ChartType.values()

    init {
        DaggerService.appComponent.inject(this)
        // This must come after inject, because config is lateinit and reading it earlier throws.
        titleVariable.value = config.analyticsDisplay

        // Each selected type is flat-mapped to its query observable, and the resulting lists are
        // bound into analyticsItems.
        selectedChartType.asObservable()
                .takeUntil(instanceDestroyedSubject)
                .flatMap {
                    when (it) {
                        ChartType.OBSERVATIONS_PERFORMED -> {
                            setObservationsPerformed()
                        }
                        ChartType.OPEN_ISSUES -> {
                            setOpenIssues()
                        }
                    }
                }.bindTo(analyticsItems)
    }

    /**
     * Buckets all observations by createdAt. Every item gets an empty type label and a full circle
     * (1f), so items differ only in count and window.
     */
    fun setObservationsPerformed(): Observable<List<AnalyticItemViewModel>> {
        return db.getListAsObservable(Observation::class.java, ObservationTable.ALL_QUERY)
                .map {
                    val groupedList = groupItems(it) { it.createdAt }
                    groupedList.map { AnalyticItemViewModel(context, it.second.size, "", it.first, 1f) }
                }
    }

    /**
     * Same bucketing as above, but over unresolved issues only.
     */
    fun setOpenIssues(): Observable<List<AnalyticItemViewModel>> {
        return db.getListAsObservable(Issue::class.java, IssueTable.UNRESOLVED_QUERY)
                .map {
                    val groupedList = groupItems(it) { it.createdAt }
                    groupedList.map { AnalyticItemViewModel(context, it.second.size, "", it.first, 1f) }
                }
    }

    /**
     * The windows are cumulative, not exclusive: an item goes into every window whose cutoff it is
     * newer than. For example, an item 10 days old lands in 14, 30 and 60 but not 7, so counts
     * never fall as the window widens. An empty list gives four windows with zero items.
     */
    fun <T> groupItems(items: List<T>, dateGenerator: (T) -> Date): List<Pair<Int, List<T>>> {
        val retList = mutableMapOf(7 to mutableListOf<T>(), 14 to mutableListOf<T>(), 30 to mutableListOf<T>(), 60 to mutableListOf<T>())
        for (item in items) {
            val date = dateGenerator(item)
            retList.keys.forEach {
                // The cutoff is now minus the window in milliseconds; for a 7-day window that is
                // 604,800,000 ms back. Date.after is strict, so an item exactly at the cutoff is
                // left out.
                if (date.after(Date(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(it.toLong(), TimeUnit.DAYS)))) {
                    retList[it]!!.add(item)
                }
            }
        }
        // Sorting by window length fixes the output order as 7, 14, 30, 60, matching the order the
        // circles are built in.
        return retList.map {
            Pair(it.key, it.value.toList())
        }.sortedBy { it.first }
    }

    companion object {
        fun create(): AnalyticsViewModel = AnalyticsViewModel(JvmBundle())
    }
}
