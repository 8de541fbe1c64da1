/*
 * Receives loaded deep-link data on MainActivity's behalf as an RxJava Action1 callback. It first
 * hides progress and deactivates the deep link, then picks a single outcome: open an external URL
 * in the browser, show a message, or open an external mobile form.
 */
package com.elrilix.whitelabel

import android.util.Log

import com.elrilix.whitelabel.extensions.showAttentionDialog
import com.elrilix.whitelabel.model.deep_link.ExternalFormDeepLink
import com.elrilix.whitelabel.util.BrowserUtil

import rx.functions.Action1

internal class MainActivityGetDeepLinkDataClosure(private val activity: MainActivity) : Action1<ExternalFormDeepLink> {
    override fun call(deepLinkData: ExternalFormDeepLink) {
        Log.d("MainActivity", "deepLinkData: $deepLinkData")

        activity.hideProgress()
        activity.deactivateDeepLink()
        // The branches are checked in order, so externalUrl wins over message and message wins
        // over isActive; when none holds, only the hide and deactivate calls take effect.
        when {
            deepLinkData.externalUrl != null -> {
                BrowserUtil.openInBrowserIgnoreCurrentApp(activity, deepLinkData.externalUrl!!)
                activity.initialNavigation()
            }
            deepLinkData.message != null -> {
                // initialNavigation is passed as the dialog's callback instead of being called
                // here, unlike the browser branch above.
                activity.showAttentionDialog(deepLinkData.message!!, { activity.initialNavigation() })
            }
            deepLinkData.isActive -> {
                activity.openExternalMobileForm(deepLinkData.projectId, deepLinkData.formId)
            }
        }

    }
}
