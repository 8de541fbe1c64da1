/*
 * Loads one safety topic by the id its bundle carries and exposes its fields for a news screen,
 * along with the id of another unviewed topic from today. The topic loaded at construction backs
 * every getter, the email command and markViewed.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.NewsTable
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.observableFromBlock
import com.elrilix.whitelabel.model.SafetyTopic
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.ViewCommand
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject

class NewsViewModel(bundle: JvmBundle) : ViewModel(bundle) {
  // CONSTRUCTOR
  init {
    // Must stay above the property initializers, because Kotlin runs them in declaration order and
    // news reads db during construction.
    DaggerService.appComponent.inject(this)
  }

  companion object {
    val KEY_NEWS_ID: String = "NewsViewModel.newsId"

    fun create(newsId: Long): NewsViewModel {
      // Stores the id under KEY_NEWS_ID, the key that the news initializer reads back.
      return NewsViewModel(JvmBundle().put(KEY_NEWS_ID, newsId))
    }
  }

  // INJECT
  @Inject lateinit var db: StorIOSQLite
  @Inject lateinit var context: Context
  @Inject lateinit var dbMetadata: DbMetadataHelper
  @Inject lateinit var shareManager: ShareManager

  // NEWS
  private var news = db.getBlocking(SafetyTopic::class.java, NewsTable.idQuery(bundle.long(KEY_NEWS_ID)!!))!!
  // the second unviewed topic of today, if any
  val nextNewsId = db.getListBlocking(SafetyTopic::class.java, NewsTable.UNVIEWED_TODAY_QUERY).getOrNull(1)?._id
  /**
   * A topic with no clientId gets the uppercased app news label, and any other topic gets the
   * company news label.
   */
  override val title = if (news.clientId == null) context.getString(R.string.app_news_button).toUpperCase() else context.getString(R.string.company_news)

  // TITLE
  val screenTitle get() = title
  val newsTitle get() = news.title
  val content get() = news.description
  val imageURL get() = news.images?.firstOrNull()?.url
  val videoURL get() = news.videos?.firstOrNull()?.url

  // COMMANDS
  val sendEmailCommand = ViewCommand<Unit> {
    // Pushes an email intent onto intents, with the subject as "title: topic title" and the share
    // URL as the body.
    observableFromBlock {
      intents.onNext(emailIntentMessage(
          subject = screenTitle + ": ${newsTitle}",
          body = shareManager.shareURL(news).toString()
      ))
    }
  }

  fun markViewed() {
    // Saves a copy flagged as viewed, while the news field keeps its earlier viewed value.
    dbMetadata.putBlocking(news.copy(viewed = true))
  }
}
