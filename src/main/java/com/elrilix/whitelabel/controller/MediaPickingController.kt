/*
 * Lets a controller take or choose images, videos or arbitrary files and hand back local file
 * paths. pickImage, pickMultipleImage and pickVideo set the mode fields and then call
 * pickWithPermission, which launches the camera or the gallery. initiateFilePicker starts a
 * separate document-picker path that is gated on read permission. Activity and permission results
 * return through the request codes in onActivityResult and onRequestPermissionsResult. onPicked
 * and onListPicked then copy or re-encode the content on a background thread and call the open
 * on*Picked hooks on the main thread. createFileUri stores cameraFileFilename, and
 * copyFileIfNeeded writes to that path, so createFileUri must run before each copy.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.encodeUTF8
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.extensions.showSelectPictureDialog
import com.elrilix.whitelabel.extensions.toAndroidBundle
import com.elrilix.whitelabel.extensions.OnItemSelected
import com.elrilix.whitelabel.util.FileUtil
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.ViewModel
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.math.min
import rx.Emitter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

/**
 * Subclasses receive results by overriding the open onImagePicked, onVideoPicked and onFilePicked
 * hooks; the view model and bundle go unchanged to BaseController.
 */
abstract class MediaPickingController<VM : ViewModel> : BaseController<VM> {
    constructor(viewModel: VM?, bundle: Bundle) : super(viewModel, bundle)
    constructor(bundle: Bundle) : this(null, bundle)
    /**
     * Builds the Android bundle from the view model's own bundle through toAndroidBundle.
     */
    constructor(viewModel: VM) : this(viewModel, viewModel.bundle.toAndroidBundle())

    companion object {
        // onActivityResult matches 3, 4 and 2000, and onRequestPermissionsResult matches 2, 16,
        // 1000 and 1001; any other code goes to the superclass, so new codes must not collide with
        // these within the same dispatch.
        const val REQUEST_CODE_GALLERY = 3
        const val REQUEST_CODE_CAMERA = 4
        const val REQUEST_PERMISSION_WRITE_EXTERNAL_FOR_PICK = 2
        const val REQUEST_PERMISSION_WRITE_EXTERNAL_FOR_CREATE_FILE = 9
        const val REQUEST_PERMISSION_CAMERA_FOR_PHOTO = 16

        const val RESULT_FILEPICKER = 2000
        const val REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 1000
        const val REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1001

        // Pixel cap applied to one side when a rotated photo is rescaled in copyFileIfNeeded.
        const val MAX_IMAGE_DIMENSION = 1920
        // Only the first items of a multi-selection are used: choosing 13 items processes 10.
        const val MAX_SELECTED_IMAGES = 10

        const val KEY_TAG = "MediaPicking"

        // Bundle keys for the camera and source state written in onSaveInstanceState.
        const val KEY_CAMERA_FILE_URI = "MediaPickingController.cameraFileUri"
        const val KEY_CAMERA_FILE_FILENAME = "MediaPickingController.cameraFileFilename"
        const val KEY_ALLOW_CAMERA = "MediaPickingController.allowCamera"
        const val KEY_ALLOW_GALLERY = "MediaPickingController.allowGallery"
    }

    /**
     * Content URI given to the camera app as its output target; it is kept across recreation so
     * that the REQUEST_CODE_CAMERA result can still find the captured file.
     */
    private var cameraFileUri: Uri? = null
    /**
     * Absolute path most recently built by createFileUri; every later call overwrites it, and
     * copyFileIfNeeded always writes to this path.
     */
    var cameraFileFilename: String? = null

    /**
     * Set by pick or pickMultiple, and read when the gallery result arrives to decide between a
     * single URI and the clip list.
     */
    private var pickMultiple = false
    private var allowCamera = true
    private var allowGallery = true

    /**
     * Chooses between image and video in the intents, the file prefix and extension, and whether
     * the result is decoded and re-encoded as JPEG.
     */
    internal var pickingImages = true
    /**
     * Only the file-picker result sets this to true, when more than MAX_SELECTED_IMAGES items
     * arrive; nothing here resets it.
     */
    var hasPickedTooManyFiles: Variable<Boolean> = Variable(false)

    /**
     * Stores the camera target and source flags so that a result arriving after the controller is
     * recreated can still be handled.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_CAMERA_FILE_URI, cameraFileUri)
        outState.putString(KEY_CAMERA_FILE_FILENAME, cameraFileFilename)
        outState.putBoolean(KEY_ALLOW_CAMERA, allowCamera)
        outState.putBoolean(KEY_ALLOW_GALLERY, allowGallery)
    }

    /**
     * getBoolean yields false for a missing key, so a bundle without these keys disables both
     * sources.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cameraFileUri = savedInstanceState.getParcelable(KEY_CAMERA_FILE_URI)
        cameraFileFilename = savedInstanceState.getString(KEY_CAMERA_FILE_FILENAME)
        allowCamera = savedInstanceState.getBoolean(KEY_ALLOW_CAMERA)
        allowGallery = savedInstanceState.getBoolean(KEY_ALLOW_GALLERY)
    }

    /**
     * Each branch acts only on RESULT_OK; a cancelled or failed result is silently dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_GALLERY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (pickMultiple) {
                        // Even with multiple selection allowed, a picker can return a single
                        // choice only in data.data, so a null clipData falls back to the
                        // single-item path.
                        val clipData: ClipData? = data.clipData
                        if (clipData == null) {
                            onPicked(data.data!!, true)
                        } else {
                            val listOfUri: ArrayList<Uri> = arrayListOf()
                            for (i in 0 until min(clipData.itemCount, MAX_SELECTED_IMAGES)) {
                                val item = clipData.getItemAt(i)
                                listOfUri.add(item.uri)
                            }
                            // Starts the sequential chain at position 0 with an empty accumulator;
                            // copy is true, so each item gets a new file.
                            onListPicked(listOfUri, true, arrayListOf(), 0)
                        }
                    } else {
                        onPicked(data.data!!, true)
                    }
                }
            }
            REQUEST_CODE_CAMERA -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote into cameraFileUri, so the result intent is ignored;
                    // without a stored URI there is nothing to process.
                    val uri = cameraFileUri ?: return
                    // copy is false, so copyFileIfNeeded reuses the existing cameraFileFilename:
                    // images are re-encoded in place and videos are emitted as they are.
                    onPicked(uri, false)
                }
            }
            // Document-picker result from browseFiles; a single item comes back in data.data, and
            // several come back in clipData.
            RESULT_FILEPICKER -> {
                if(resultCode == Activity.RESULT_OK && data != null) {
                    if(data.clipData == null)
                        onPicked(data.data!!, true, true)
                    else if(data.clipData != null){
                        val clipData: ClipData = data.getClipData()!!
                        val listOfUri: ArrayList<Uri> = arrayListOf()
                        if(clipData.itemCount > MAX_SELECTED_IMAGES)
                            // The flag is raised, but the list is still truncated and processed
                            // below.
                            hasPickedTooManyFiles.value = true

                        for(i in 0 until min(clipData.itemCount, MAX_SELECTED_IMAGES)) {
                            val item = clipData.getItemAt(i)
                            listOfUri.add(item.uri)
                        }
                        onListPicked(listOfUri, true, arrayListOf(), 0, true)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Every request in this class asks for a single permission, so only the first grant result
        // is checked; an empty array counts as denied.
        val permissionGiven: Boolean = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        when (requestCode) {
            // If permission is denied, an error dialog is shown and its callback pops this
            // controller from the router.
            REQUEST_PERMISSION_WRITE_EXTERNAL_FOR_PICK -> {
                if (permissionGiven)
                    pickWithPermission()
                else
                    showErrorDialog(if (pickingImages) "Could not select images" else "Could not select videos", null, {
                        router.popController(this)
                    })
            }
            REQUEST_PERMISSION_CAMERA_FOR_PHOTO -> {
                if (permissionGiven)
                    launchCamera()
                else
                    showErrorDialog(if (pickingImages) "Could not select images" else "Could not select videos", null,
                        MediaPickingControllerOnRequestPermissionsResultClosure2)
            }
            // Both storage-permission results reopen the file chooser. A grant following
            // copyFileFromUri's request therefore makes the user pick again rather than resuming
            // the copy.
            REQUEST_PERMISSION_READ_EXTERNAL_STORAGE -> {
                if(permissionGiven)
                    browseFiles()
                else
                    showErrorDialog("Could not select file")
            }
            REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE -> {
                if(permissionGiven)
                    browseFiles()
                else
                    showErrorDialog("Could not select file")
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Entry point after the mode fields are set; write permission is required because the camera
     * and copy targets live in external storage.
     */
    private fun pickWithPermission() {
        //check whether the write external storage is granted
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //permission given
            if(allowCamera && allowGallery)
                // Dialog positions map to 0 for camera and 1 for gallery; any other position does
                // nothing.
                showSelectPictureDialog(object : OnItemSelected{
                    override fun onSelect(position: Int) {
                        when(position) {
                            0 -> launchCamera()
                            1 -> launchGallery()
                        }
                    }
                })
            else if(allowCamera)
                // The final else is taken whenever allowCamera is false, regardless of
                // allowGallery.
                launchCamera()
            else
                launchGallery()
        }else{
            //permission not given, ask permission
            val permissions: Array<out String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // The rationale check is false on the first request, so the permission is requested
            // directly; after an earlier denial it is true, and a persistent Snackbar re-requests
            // only when OK is tapped.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                requestPermissions(permissions, REQUEST_PERMISSION_WRITE_EXTERNAL_FOR_PICK)
            }else{
                val msg: String = if (pickingImages) "Could not select images" else "Could not select videos"
                Snackbar
                    .make(view!!, msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok){
                        requestPermissions(permissions, REQUEST_PERMISSION_WRITE_EXTERNAL_FOR_PICK)
                    }
                    .show()
            }
        }
    }

    /**
     * With isFilePicker, file metadata comes from FileUtil and onFilePicked is called; otherwise
     * the content goes through copyFileIfNeeded to the image or video hook.
     */
    private fun onPicked(uri: Uri, copy: Boolean, isFilePicker: Boolean = false) {

        if(isFilePicker) {
            // A null size, whether missing or not numeric, aborts silently with no callback.
            val fileName = FileUtil.getFileNameFromUri(uri, applicationContext!!) ?: ""
            val fileSize = FileUtil.getFileSizeFromUri(uri, applicationContext!!)?.toLongOrNull()
            val fileMimeType = FileUtil.getFileMimeTypeFromUri(uri, applicationContext!!) ?: ""
            val fileExtension = FileUtil.getFileExtensionFromMimeType(fileMimeType)

            if(fileSize == null) return

            // larger files are passed by their original path instead of being copied
            if (fileSize > 50000000L) {
                // Hands over uri.path, the path part of the URI, rather than a copied file.
                onFilePicked(fileName, fileSize, fileExtension, fileMimeType, uri.path!!)
            }
            else {
                // copyFileFromUri returns null while write permission is missing, so the safe
                // calls skip the subscription and no callback happens.
                copyFileFromUri(uri)?.onError(MediaPickingControllerOnPickedClosure)?.subscribe {
                    onFilePicked(fileName, fileSize, fileExtension, fileMimeType, it.absolutePath)
                }
            }

        } else {
            // The empty suffix means a fresh gallery copy gets a plain timestamped name.
            copyFileIfNeeded(uri, copy, "")
                .onError(MediaPickingControllerOnPickedClosure3)
                .subscribe { file ->
                    if (pickingImages)
                        onImagePicked(file.absolutePath)
                    else
                        onVideoPicked(file.absolutePath)
                }
        }
    }

    /**
     * Handles one URI per call and recurses only after the previous copy has emitted, so items
     * finish in order. The growing filesList shows when the last item is reached. For three URIs
     * the calls run at positions 0, 1 and 2, and isEnd is true on the third.
     */
    private fun onListPicked(listOfUri: List<Uri>, copy: Boolean, filesList: MutableList<String>, currentPosition: Int, isFilePicker: Boolean = false) {

        // Stops the chain once every URI has a path; because each step adds one entry before
        // recursing, currentPosition stays within the list.
        if(filesList.size == listOfUri.size) return

        val uri = listOfUri[currentPosition]

        if(isFilePicker) {
            val fileName = FileUtil.getFileNameFromUri(uri, applicationContext!!) ?: ""
            val fileSize = FileUtil.getFileSizeFromUri(uri, applicationContext!!)?.toLongOrNull()
            val fileMimeType = FileUtil.getFileMimeTypeFromUri(uri, applicationContext!!) ?: ""
            val fileExtension = FileUtil.getFileExtensionFromMimeType(fileMimeType) ?: ""

            // A missing size ends the chain here, and the remaining items are never processed.
            if(fileSize == null)
                return

            // larger files are passed by their original path instead of being copied
            if (fileSize > 50000000L) {
                // The entry is added before the size check, so the last item sees equal sizes and
                // reports isEnd as true.
                filesList.add(uri.path!!)
                if(filesList.size == listOfUri.size)
                    onFilePicked(fileName, fileSize, fileExtension, fileMimeType, uri.path!!, true)
                else
                    onFilePicked(fileName, fileSize, fileExtension, fileMimeType, uri.path!!, false)
                onListPicked(listOfUri,copy,filesList,currentPosition + 1, true)
            }
            else {
                // A null return while permission is missing also ends the chain.
                copyFileFromUri(uri)?.onError(MediaPickingControllerOnListPickedClosure)?.subscribe {
                    filesList.add(it.absolutePath)
                    if(filesList.size == listOfUri.size)
                        onFilePicked(fileName, fileSize, fileExtension, fileMimeType, it.absolutePath, true)
                    else
                        onFilePicked(fileName, fileSize, fileExtension, fileMimeType, it.absolutePath, false)
                    onListPicked(listOfUri,copy,filesList,currentPosition + 1, true)
                }
            }

        } else {
            // The position suffix gives items created in the same millisecond different names,
            // such as the same timestamp followed by 0 and then 1.
            copyFileIfNeeded(uri, copy, currentPosition.toString())
                .onError(MediaPickingControllerOnListPickedClosure3)
                .subscribe { file ->
                    if (pickingImages){
                        // Adding before comparing gives isEnd true exactly on the final item.
                        filesList.add(file.absolutePath)
                        if(filesList.size == listOfUri.size)
                            onImagePicked(file.absolutePath, true)
                        else
                            onImagePicked(file.absolutePath, false)
                        onListPicked(listOfUri,copy,filesList,currentPosition + 1)
                    } else
                        onVideoPicked(file.absolutePath)
                }
        }

    }

    /**
     * No-op defaults, so subclasses override only the hooks they use; isEnd marks the last item of
     * a batch.
     */
    open fun onFilePicked(fileName: String, fileSize: Long, fileExtension: String, fileMimeType: String, filePath: String){}
    open fun onFilePicked(fileName: String, fileSize: Long, fileExtension: String, fileMimeType: String, filePath: String, isEnd: Boolean){}
    open fun onImagePicked(filename: String){}
    open fun onImagePicked(filename: String, isEnd: Boolean){}
    open fun onVideoPicked(filename: String){}

    /**
     * Public entry points; only images offer a multiple-selection variant.
     */
    fun pickImage(allowCamera: Boolean, allowGallery: Boolean) {
        pick(true, allowCamera, allowGallery)
    }
    fun pickMultipleImage(allowCamera: Boolean, allowGallery: Boolean) {
        pickMultiple(true, allowCamera, allowGallery)
    }
    fun pickVideo(allowCamera: Boolean, allowGallery: Boolean) {
        pick(false, allowCamera, allowGallery)
    }

    /**
     * Resets pickMultiple so that a previous multi-selection mode does not leak into a single
     * pick.
     */
    private fun pick(image: Boolean, allowCamera: Boolean, allowGallery: Boolean) {
        pickingImages = image
        pickMultiple = false
        this.allowCamera = allowCamera
        this.allowGallery = allowGallery
        pickWithPermission()
    }

    private fun pickMultiple(image: Boolean, allowCamera: Boolean, allowGallery: Boolean) {
        pickingImages = image
        pickMultiple = true
        this.allowCamera = allowCamera
        this.allowGallery = allowGallery
        pickWithPermission()
    }

    /**
     * Without camera permission it requests it, and REQUEST_PERMISSION_CAMERA_FOR_PHOTO calls this
     * method again once the permission is granted.
     */
    private fun launchCamera() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // createFileUri returns null and starts its own permission request when write
            // permission is missing.
            cameraFileUri = createFileUri()
            val takePictureIntent = Intent(if (pickingImages) MediaStore.ACTION_IMAGE_CAPTURE else MediaStore.ACTION_VIDEO_CAPTURE)
            // Grants write access on the output URI to every app that can handle the capture
            // intent, so that whichever camera app the user chooses can write the file.
            val resolveInfoList = activity!!.packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resolveInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                activity!!.grantUriPermission(packageName, cameraFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            takePictureIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The camera app writes to this URI, which is why the REQUEST_CODE_CAMERA branch reads
            // cameraFileUri instead of the result data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri)
            startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA)
        } else {
            // On a grant, onRequestPermissionsResult calls launchCamera again.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA_FOR_PHOTO)
        }
    }

    private fun launchGallery(){
        Log.d(KEY_TAG, "launchGallery $pickMultiple")
        var intent: Intent

        // Before KitKat only ACTION_GET_CONTENT is used, without the multiple-selection extra.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
        }
        else {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pickMultiple)
            // Asks for a persistable grant on the returned document URIs.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        }
        // Restricts choices to content on the device, and the MIME type limits them to images or
        // videos.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = if (pickingImages) "image/*" else "video/*"
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    /**
     * Public form without a suffix; like the private overload, it also sets cameraFileFilename.
     */
    fun createFileUri(): Uri? = createFileUri("")

    /**
     * Builds a timestamped target in the app's external Pictures directory, stores its path in
     * cameraFileFilename and returns a FileProvider URI for it. Without write permission it
     * requests the permission and returns null.
     */
    private fun createFileUri(suffix: String): Uri? {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            val filePrefix = if (pickingImages) "JPEG" else "VID"
            val fileExtension = if (pickingImages) ".jpg" else ".mp4"

            // The timestamp includes milliseconds, giving names like
            // JPEG_<date>_<time>_<millis><suffix>.jpg for images or the VID and .mp4 form for
            // videos.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
            cameraFileFilename =
                "${applicationContext!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/${filePrefix}_$timeStamp$suffix$fileExtension"
            Log.d(KEY_TAG, "create file for image: $cameraFileFilename")
            // FileProvider.getUriForFile throws unless this authority and directory are declared
            // as a provider in the manifest.
            return FileProvider.getUriForFile(activity!!, "com.capitalconstructionsoltuions.zurichsafety.provider", File(cameraFileFilename))
        } else {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                requestPermissions(permissions,REQUEST_PERMISSION_WRITE_EXTERNAL_FOR_CREATE_FILE)
            }else{
                val msg = "Could not create file"
                Snackbar
                    .make(view!!, msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok){
                        requestPermissions(permissions, REQUEST_PERMISSION_WRITE_EXTERNAL_FOR_CREATE_FILE)
                    }
                    .show()
            }
            // Callers get no URI; the flow continues only after the permission result.
            return null
        }
    }

    /**
     * Writes the content of uri into cameraFileFilename and emits that File.
     */
    fun copyFileIfNeeded(uri: Uri, copy: Boolean, suffix: String): Observable<File> {
        if (copy)
            // The returned URI is ignored; the call is made only so that cameraFileFilename points
            // to a new file.
            createFileUri(suffix)
        val file = File(cameraFileFilename)
        // The block runs on a new thread when subscribed, and results are observed on the main
        // thread, so subscribers may touch views.
        return Observable.create({ emitter: Emitter<File> ->
            try {
                if (pickingImages) {
                    val inputStream = applicationContext!!.contentResolver.openInputStream(uri)

                    // Reads the EXIF orientation from a stream, mapping 90, 180 and 270 degrees to
                    // angles; anything else leaves 0.
                    val exifInterface = ExifInterface(inputStream!!)
                    val orientation: Int = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    var rotationAngle = 0f
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotationAngle = 90.0f
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotationAngle = 180.0f
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotationAngle = 270.0f
                    }

                    // Decodes the full image separately from the EXIF stream, opening the URI a
                    // second time.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uri)
                    if (bitmap == null) {
                        emitter?.onError(Exception("Empty image bitmap"))
                    }
                    // With no rotation, the image is written at its original size at JPEG quality
                    // 60.
                    if (rotationAngle == 0.0f) {
                        file.outputStream().use {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it)
                        }
                    } else {
                        val bitmapWidth = bitmap.width
                        val bitmapHeight = bitmap.height
                        val newWidth: Int
                        val newHeight: Int
                        // Example: a 4000x3000 image with ROTATE_90 takes this branch, giving
                        // newWidth 1920 and newHeight 1920*0.75 = 1440. The scale is 0.48 on both
                        // axes, and after rotation the output is 1440x1920 at quality 70.
                        if (bitmap.width > bitmap.height || rotationAngle == 90f || rotationAngle == 270f) {
                            newWidth = min(MAX_IMAGE_DIMENSION, bitmapWidth)
                            newHeight = (newWidth * (bitmapHeight.toFloat() / bitmapWidth.toFloat())).toInt()
                        } else {
                            // Example: a 3000x4000 image with ROTATE_180 gets newHeight 1920 and
                            // newWidth 1920*0.75 = 1440.
                            newHeight = min(MAX_IMAGE_DIMENSION, bitmapHeight)
                            newWidth = (newHeight * (bitmapWidth.toFloat() / bitmapHeight.toFloat())).toInt()
                        }
                        val matrix = Matrix().apply {
                            setScale(newWidth.toFloat() / bitmapWidth.toFloat(), newHeight.toFloat() / bitmapHeight.toFloat())
                            postRotate(rotationAngle)
                        }
                        file.outputStream().use {
                            Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false).compress(Bitmap.CompressFormat.JPEG, 70, it)
                        }
                    }
                } else if (copy) {
                    // Videos are copied byte for byte only when copy is true; a camera video
                    // already sits at the target path.
                    file.outputStream().use { fileOut ->
                        activity!!.contentResolver.openInputStream(uri).use { input ->
                            input!!.copyTo(fileOut)
                        }
                    }
                }
                // The same File is emitted for images, copied videos and camera videos alike.
                emitter?.onNext(file)
                emitter?.onCompleted()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter?.onError(e)
            }
        }, Emitter.BackpressureMode.NONE)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onError(MediaPickingControllerCopyFileIfNeededClosure2)
    }

    //////////////////////////////
    ////// File picker
    //////////////////////////////

    private fun checkReadExtStoragePermission(): Boolean {
        // Checked against the application context, while the write check below uses the activity.
        return (ActivityCompat.checkSelfPermission(applicationContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }

    private fun checkWriteExtStoragePermission(): Boolean {
        return (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }

    private fun askReadExtStoragePermission() {
        // Runtime permission requests exist only from Android M onward; on older versions this
        // does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_READ_EXTERNAL_STORAGE)
        }
    }

    private fun askWriteExtStoragePermission() {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Starts with the first allowed MIME type, and EXTRA_MIME_TYPES widens the picker to the whole
     * FileUtil list; multiple selection is allowed.
     */
    private fun browseFiles() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = FileUtil.FILEPICKER_ALLOWED_MIMETYPES[0]
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileUtil.FILEPICKER_ALLOWED_MIMETYPES)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooserIntent: Intent = Intent.createChooser(intent, "Choose a file")
        startActivityForResult(chooserIntent, RESULT_FILEPICKER)
    }

    /**
     * Public entry point for the document picker; without read permission, the grant result opens
     * the chooser instead.
     */
    fun initiateFilePicker() {
        if(!checkReadExtStoragePermission()) {
            askReadExtStoragePermission()
        }
        else {
            browseFiles()
        }
    }

    /**
     * Copies the document into the root of the app-specific external files directory under its
     * encoded display name, so a later file with the same name overwrites it. Without write
     * permission it requests the permission and returns null.
     */
    private fun copyFileFromUri(uri: Uri): Observable<File>? {
        if (checkWriteExtStoragePermission()) {
            val fileName = FileUtil.getFileNameFromUri(uri, applicationContext!!) ?: ""
            // The two non-null assertions throw if the context is gone or the external files
            // directory is unavailable.
            val path: String = applicationContext!!.getExternalFilesDir(null)?.absolutePath!!
            val file = File(path, fileName.encodeUTF8())
            return Observable.create({ emitter: Emitter<File> ->
                try {
                    file.outputStream().use { fileOut ->
                        applicationContext?.contentResolver?.openInputStream(uri)?.copyTo(fileOut)
                    }
                    // Emitted after the output stream closes, so the file is complete when the
                    // subscriber reads it.
                    emitter?.onNext(file)
                    emitter?.onCompleted()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter?.onError(e)
                }
            }, Emitter.BackpressureMode.NONE).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onError(MediaPickingControllerCopyFileFromUriClosure2)
        }
        else {
            // This uses the same rationale-then-Snackbar pattern as pickWithPermission, but the
            // result code leads to browseFiles.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE
                )
            }
            else {
                val msg = "Could not pick a file"
                Snackbar.make(view!!, msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) {
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE
                        )
                    }
                    .show()
            }
        }

        // Reached only on the branch without permission, since the branch with permission returns
        // earlier.
        return null
    }

}
