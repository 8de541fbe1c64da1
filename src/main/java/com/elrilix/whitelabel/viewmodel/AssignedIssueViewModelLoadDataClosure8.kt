/*
 * Side-effect action that logs how many images an emitted list holds, at error level.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log

import com.elrilix.whitelabel.model.Image

import rx.functions.Action1

internal object AssignedIssueViewModelLoadDataClosure8 : Action1<List<Image>> {
    override fun call(images: List<Image>) {
        // The list itself is left untouched and only its size is written.
        Log.e("Taylor", "assigned issues: images ${images.size}")
    }
}
