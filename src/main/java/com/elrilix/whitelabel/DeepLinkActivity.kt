/*
 * Acts as a pass-through entry point for incoming launch intents. It hands any non-empty data URI
 * string to a freshly created DeepLinkViewModel to save, and in every case starts MainActivity and
 * finishes itself.
 */
package com.elrilix.whitelabel

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.util.DeepLinkValidator
import com.elrilix.whitelabel.viewmodel.DeepLinkViewModel

class DeepLinkActivity : AppCompatActivity() {

    lateinit var viewModel: DeepLinkViewModel

    private var deepLinkValidator: DeepLinkValidator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerService.appComponent.inject(this)
        setContentView(R.layout.deeplink_activity)
        // The view model must be assigned before validateData runs, because viewModel is lateinit
        // and reading it earlier throws.
        viewModel = DeepLinkViewModel()
        validateData()
    }


    private fun validateData() {
        val action = intent?.action
        val intentData = intent?.data?.toString()

        // A missing intent, a null data URI and an empty string all skip saving, but navigation
        // still happens.
        if (intentData.isNullOrEmpty()) {
            moveToAuth()
            return
        }
        viewModel.saveDeepLink(intentData)
        moveToAuth()
    }

    private fun moveToAuth() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this activity from the back stack, so Back from MainActivity does not
        // land here again.
        finish()
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    companion object {
        const val TAG = "DeepLinkActivity"
    }


}
