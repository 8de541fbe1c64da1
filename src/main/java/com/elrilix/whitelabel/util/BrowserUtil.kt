/*
 * Opens a URL in another app.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.content.Intent
import android.net.Uri

class BrowserUtil {

    companion object {

        fun openInBrowserIgnoreCurrentApp(context: Context, data: String) {
            // The main selector restricted to the browser category sends the URL to a browser app,
            // not to whichever app claims the link, this one included.
            val selectorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
            selectorIntent.data = Uri.parse(data)

            context.startActivity(selectorIntent)
        }

        fun openInBrowser(context: Context, data: String) {
            // A plain ACTION_VIEW lets Android pick any handler for the URI.
            val intent = Intent(Intent.ACTION_VIEW)

            intent.data = Uri.parse(data)

            context.startActivity(intent)
        }
    }

}
