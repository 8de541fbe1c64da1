/*
 * Downloads files through the system DownloadManager and returns each result as an Observable of a
 * FileProvider content Uri. The public download methods first look in the public Downloads
 * directory for the URL-encoded file name. If the file can be reused, they emit its Uri at once.
 * Otherwise they enqueue a request and store a PublishSubject under the returned download id. A
 * receiver, registered once when the singleton is built, finds that subject when the
 * download-complete broadcast arrives. It checks the download's status, then emits the Uri and
 * completes, or errors, and in every case drops the map entry.
 */
package com.elrilix.whitelabel.util

import android.app.DownloadManager
import android.app.DownloadManager.Query
import android.app.DownloadManager.Request
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.collection.LongSparseArray
import androidx.core.content.FileProvider
import com.elrilix.whitelabel.db.Column
import com.elrilix.whitelabel.extensions.int_
import java.io.File
import java.net.URLEncoder
import rx.Observable
import rx.subjects.PublishSubject

class RxDownloader private constructor(val context: Context) {
    companion object {
        private const val TAG = "RxDownloader"
        private const val DEFAULT_MIME_TYPE = "*/*"
        private var downloader: RxDownloader? = null

        /**
         * Builds the instance from the application context on first call; later calls return that
         * instance and ignore their argument.
         */
        fun instance(context: Context): RxDownloader {
            if (downloader == null) {
                downloader = RxDownloader(context.applicationContext)
            }
            return downloader!!
        }
    }

    private inner class DownloadStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            // Broadcasts for downloads this instance did not enqueue have no subject and are
            // ignored.
            val subject = subjectMap[extraDownloadId]

            if (subject == null) {
                return
            }

            val query = Query().setFilterById(extraDownloadId)

            // use closes the cursor on every return path below.
            downloadManager.query(query).use {
                if (!it.moveToFirst()) {
                    downloadManager.remove(extraDownloadId)
                    subject.onError(IllegalStateException("Empty cursor!"))
                    subjectMap.remove(extraDownloadId)
                    return
                }

                // Any status other than success fails the download: it is removed from
                // DownloadManager and the subject errors.
                if (it.int_(Column(DownloadManager.COLUMN_STATUS, "")) != DownloadManager.STATUS_SUCCESSFUL) {
                    downloadManager.remove(extraDownloadId)
                    subject.onError(IllegalStateException("Download Failed"))
                    subjectMap.remove(extraDownloadId)
                    return
                }

                val uri = Uri.parse(
                        it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                )

                val uriPath = uri.path

                // The downloaded path becomes a content Uri, so the file must lie under a path the
                // provider with this authority is configured to share.
                subject.onNext(FileProvider.getUriForFile(context, "com.capitalconstructionsoltuions.zurichsafety.provider", File(uriPath)))
                subject.onCompleted()
                subjectMap.remove(extraDownloadId)
            }
        }
    }

    private var downloadManager: DownloadManager
    /**
     * Maps download id to the subject for that download; an entry lives from enqueue until its
     * completion broadcast is handled.
     */
    private val subjectMap = LongSparseArray<PublishSubject<Uri>>()

    init {
        val downloadReceiver = DownloadStatusReceiver()
        val intentFilters = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The receiver is registered on the context passed in and stays registered for as long as
        // this singleton exists.
        context.registerReceiver(downloadReceiver, intentFilters)

        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * An existing file is reused whatever its age; only a missing file triggers a download.
     */
    fun download(url: String, filename: String, mimeType: String = DEFAULT_MIME_TYPE): Observable<Uri> {
        val file = getFileByNameFromDownloadDir(filename)
        val exists = file.exists()
        return if (exists) {
            Observable.just(FileProvider.getUriForFile(context, "com.capitalconstructionsoltuions.zurichsafety.provider", file))
        } else {
            download(getDefaultRequest(url, filename, mimeType))
        }
    }

    fun downloadIfNeed(
            url: String,
            filename: String,
            mimeType: String = DEFAULT_MIME_TYPE,
            updatedAt: Long
    ): Observable<Uri> {
        val file = getFileByNameFromDownloadDir(filename)
        // A file counts as fresh only if it was modified strictly after updatedAt: with updatedAt
        // 1000, a file dated 2000 is reused, while one dated 1000 or 500 is deleted and downloaded
        // again.
        val fileIsUpToDate = isFileUpToDate(file, updatedAt)

        return if (file.exists() && fileIsUpToDate) {
            Observable.just(file.getUri())
        } else {
            // Clears any stale copy before the new download writes to the same path.
            file.delete()
            download(getDefaultRequest(url, filename, mimeType))
        }
    }

    fun hasCashedFile(filename: String): Boolean {
        return getFileByNameFromDownloadDir(filename).exists()
    }

    /**
     * The subject replays nothing, so callers must subscribe before the completion broadcast
     * arrives or they miss the result.
     */
    private fun download(request: Request): Observable<Uri> {
        val downloadID = downloadManager.enqueue(request)
        val uriPublishSubject = PublishSubject.create<Uri>()
        subjectMap.put(downloadID, uriPublishSubject)

        return uriPublishSubject
    }

    private fun getDefaultRequest(
            link: String,
            filename: String,
            mimeType: String
    ): Request {
        // The destination name is encoded the same way as in getFileByNameFromDownloadDir; if the
        // two differ, the cache checks never find the file. For example, "my file.pdf" becomes
        // "my+file.pdf".
        val encodedFilename = encode(filename)
        val request = Request(Uri.parse(link))
        request.setDescription("Downloading file...")
        request.setMimeType(mimeType)
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                encodedFilename
        )
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE)

        return request
    }

    private fun getFileByNameFromDownloadDir(filename: String): File {
        val dir = Environment.DIRECTORY_DOWNLOADS
        return File(Environment.getExternalStorageDirectory().toString() + "/" + dir + "/" + encode(filename))
    }

    private fun encode(text: String): String {
        return URLEncoder.encode(text, "UTF-8")
    }

    private fun isFileUpToDate(file: File, updatedAt: Long): Boolean {
        val fileUpdateAt = file.lastModified()
        // Equal timestamps count as stale. A missing file reports 0, so it never counts as up to
        // date when updatedAt is non-negative.
        val fileIsUpToDate = fileUpdateAt > updatedAt

        Log.d(TAG, "downloadIfNeed: updatedAt:$updatedAt" + ", fileUpdateAt:$fileUpdateAt" + ", fileIsUpToDate:$fileIsUpToDate")

        return fileIsUpToDate
    }

    private fun File.getUri(): Uri {
        return FileProvider.getUriForFile(context, "com.capitalconstructionsoltuions.zurichsafety.provider", this)
    }
}
