package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.RefWatchingController

/** Shows the frequently asked questions page of the app's server. */
class FAQController : RefWatchingController {

    override val layoutResId: Int = R.layout.controller_faq

    constructor() : super()

    constructor(args: Bundle?) : super(args)

    override fun onBindView(view: View) {
        super.onBindView(view)
        view.findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebViewClient()
            loadUrl(resources.getString(R.string.share_base_url) + "/faq")
        }
    }
}
