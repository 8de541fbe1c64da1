package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

internal class ObservationViewModelClosure8(private val viewModel: ObservationViewModel): Func1<Int, Observable<List<Image>>>
{
    /**
     * A non-negative index must be below questions.size, or the lookup throws.
     */
    override fun call(questionIndex: Int): Observable<List<Image>>
    {
        // Don't trigger image fetching if the index is negative or if the answer is not saved to the DB
        if(questionIndex >= 0 && viewModel.questions[questionIndex].answer._id != null)
        {
            val ownerType = ImageOwnerType.ANSWER
            val ownerId = viewModel.questions[questionIndex].answer._id!!
            // The query runs on the io scheduler, and results are delivered on the Android main
            // thread.
            return viewModel.db.getListAsObservable(Image::class.java, ImageTable.ownerQueryIgnoreDeleted(ownerType, ownerId))
                    .map { images ->
                        images.filter {
                            // Keeps the current user's own images and any image whose isVisible is
                            // not false. A null isVisible counts as visible.
                            if(it.user?.id == viewModel.userId || it.isVisible != false || it.user?.id != viewModel.userId && it.isVisible == true)
                            {
                                true
                            }
                            else
                            {
                                false
                            }
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
        // We know this will return an empty list-- it will never make a web request.
        else
        {
            return Observable.just(listOf())
        }
    }
}
