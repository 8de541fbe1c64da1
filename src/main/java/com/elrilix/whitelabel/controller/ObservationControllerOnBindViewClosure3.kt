/*
 * Handles editor actions on a text field: an IME search action clicks btnSearch in the given view,
 * so the search runs through that button's handler.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button

import com.elrilix.whitelabel.R
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent

import rx.functions.Action1

internal class ObservationControllerOnBindViewClosure3(private val view: View): Action1<TextViewEditorActionEvent> {
    override fun call(t: TextViewEditorActionEvent) {
        if (t.actionId() == EditorInfo.IME_ACTION_SEARCH) {
            // If btnSearch is not found, nothing happens, and actions other than search are
            // ignored.
            view.findViewById<Button>(R.id.btnSearch)?.callOnClick()
        }
    }
}
