/*
 * Shows one news item from a NewsViewModel: title, optional image and video, text body and an
 * email button. The toolbar menu offers "next" or "done" depending on whether the view model has a
 * following news id. Both actions mark the item viewed first. Then they either push a controller
 * for the next item or return to the main menu.
 */
package com.elrilix.whitelabel.controller

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.MediaController

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.setImageURL
import com.elrilix.whitelabel.extensions.setRxCommand
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel
import com.elrilix.whitelabel.viewmodel.NewsViewModel
import kotlinx.android.synthetic.main.controller_news.view.*

class NewsController : BaseController<NewsViewModel> {
    constructor(bundle: Bundle) : super(bundle)
    constructor(viewModel: NewsViewModel) : super(viewModel)

    override val layoutResId = R.layout.controller_news

    // "Next" while more news follows, otherwise "Done"
    override val menuResId get() = if ( viewModel.nextNewsId == null ) R.menu.done else R.menu.next

    fun launchNext()
    {
        viewModel.markViewed()
                
        // The non-null assertion relies on this being reached only from the "next" menu item,
        // which is inflated only when nextNewsId is non-null.
        val newsId = viewModel.nextNewsId!!
        router.pushController(RouterTransaction.with(NewsController(NewsViewModel.create(newsId)))
            .pushChangeHandler( HorizontalChangeHandler() )
            .popChangeHandler( HorizontalChangeHandler() ))
    }

    fun finish()
    {
        viewModel.markViewed()
        // setRoot replaces the whole back stack, so Back from the main menu does not return
        // through the viewed news items.
        router.setRoot(RouterTransaction.with(MainMenuController(MainMenuViewModel.create()))
            .pushChangeHandler( FadeChangeHandler() ) )
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        view.tvTitle.text = viewModel.newsTitle

        // The container shows if either URL exists. For example, with only an image it is visible
        // while the video view below is hidden.
        view.containerMedia.visible = viewModel.imageURL != null || viewModel.videoURL != null

        if ( viewModel.imageURL != null ) {
            view.imageView.visible = true
            view.imageView.setImageURL(viewModel.imageURL)
        } else {
            view.imageView.visible = false
        }

        if ( viewModel.videoURL != null ) {
            view.videoView.visible = true
            view.videoView.setMediaController(MediaController(view.context))
            view.videoView.setVideoURI(Uri.parse(viewModel.videoURL))
        } else {
            view.videoView.visible = false
        }

        view.tvContent.text = viewModel.content

        view.btnEmail.setRxCommand(this, viewModel.sendEmailCommand)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when ( item.itemId ) {
            R.id.next -> launchNext()
            R.id.done -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
    
        // Returning true marks the next or done item as handled.
        return true
    }
}
