/*
 * Downloads a file over HTTP into a directory and reports start, percentage progress, and then
 * success or failure through a callback whose handlers the caller sets in a builder lambda.
 * downloadFile creates a SimpleDownloadTaskCallback and runs the caller's lambda on it to register
 * handlers. It then checks the URL and enqueues an OkHttp call on one shared, lazily built client.
 * The response body is streamed into a file named after the last path segment of the URL. A URL
 * rejection and downloadStart are reported on the calling thread; every later event comes on
 * OkHttp's callback thread.
 */
package com.melledor.base.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadUtil {

    /**
     * Events arrive in this order: downloadStart, then zero or more downloading calls with rising
     * percentages, then downloadSuccess or downloadFailed; a rejected URL skips straight to
     * downloadFailed.
     */
    interface DownloadTaskCallback {

        fun downloadStart(url: String)

        fun downloading(url: String, progress: Int)

        fun downloadSuccess(file: File)

        fun downloadFailed(url: String, exception: Exception)

    }


    /**
     * Holds one optional lambda per event; setting a handler again replaces the earlier one, and
     * events with no handler are ignored.
     */
    class SimpleDownloadTaskCallback : DownloadTaskCallback{
        private var mDoOnStart : ((url: String)->Unit)? = null
        fun doOnStart(callback: ((String)->Unit)){
            mDoOnStart = callback
        }

        private var mDoOnDownloading : ((String, Int)->Unit)? = null
        fun doOnDownloading(callback: ((String, Int)->Unit)){
            mDoOnDownloading = callback
        }

        private var mDoOnDownloadSuccess : ((File)->Unit)? = null
        fun doOnDownloadSuccess(callback: ((File)->Unit)){
            mDoOnDownloadSuccess = callback
        }

        private var mDoOnDownloadFailed : ((String, Exception)->Unit)? = null
        fun doOnDownloadFailed(callback: ((String, Exception)->Unit)){
            mDoOnDownloadFailed = callback
        }

        override fun downloadStart(url: String) {
            mDoOnStart?.invoke(url)
        }

        override fun downloading(url: String, progress: Int) {
            mDoOnDownloading?.invoke(url, progress)
        }

        override fun downloadSuccess(file: File) {
            mDoOnDownloadSuccess?.invoke(file)
        }

        override fun downloadFailed(url: String, exception: Exception) {
            mDoOnDownloadFailed?.invoke(url, exception)
        }

    }

    companion object{

        /**
         * One client serves every download and is built on first use; SYNCHRONIZED keeps
         * concurrent first calls to a single instance, with 20-second connect and read timeouts.
         */
        private val mClient : OkHttpClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
            builder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
            return@lazy builder.build()
        }

        @JvmStatic
        fun downloadFile(parentPath: String, url: String, callback: (SimpleDownloadTaskCallback.() -> Unit)) {
            val taskCallback = SimpleDownloadTaskCallback()
            // Handlers must be in place before any event fires, so the lambda runs first,
            // synchronously.
            callback(taskCallback)
            // The prefix check accepts https too; a rejected URL never reaches downloadStart or
            // the network.
            if (url.isBlank() || !url.startsWith("http")) {
                taskCallback.downloadFailed(url, IllegalArgumentException("url格式错误"))
                return
            }
            taskCallback.downloadStart(url)
            val request = Request.Builder().url(url).build()
            mClient.newCall(request).enqueue(object :Callback{
                // Connection errors, timeouts and cancellation end here with OkHttp's IOException.
                override fun onFailure(call: Call, e: IOException) {
                    taskCallback.downloadFailed(url, e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The directory is created only once a response arrives; if mkdirs fails, the
                    // FileOutputStream below throws and the catch reports it.
                    val file = File(parentPath)
                    if (!file.exists()){
                        file.mkdirs()
                    }
                    val fileName = url.substringAfterLast("/")
                    val destFile = File(parentPath, fileName)
                    var inputStream: InputStream? = null
                    var fileOutputStream: FileOutputStream? = null
                    try {
                        val body = response.body()
                        // Returning here still runs finally, which has nothing open yet to close.
                        if (body == null) {
                            taskCallback.downloadFailed(url, IOException("body is null"))
                            return
                        }
                        val contentLength = body.contentLength()
                        var sumLength = 0L
                        var lastProgress = 0
                        inputStream = body.byteStream()
                        // A non-2xx status is thrown so it goes through the same catch, and it
                        // fails before the destination file is opened.
                        if (!response.isSuccessful) throw IOException("response code ${response.code()}")
                        fileOutputStream = FileOutputStream(destFile)
                        val buff = ByteArray(2048)
                        var readLength = inputStream.read(buff)
                        while (readLength != -1) {
                            fileOutputStream.write(buff, 0, readLength)
                            sumLength += readLength
                            // Progress is an integer percentage reported only when it rises, so
                            // there are at most about 100 calls whatever the chunk count; with
                            // contentLength 10000, 2048 bytes gives 20 and 4096 gives 40.
                            if (((sumLength * 100) / contentLength) > lastProgress){
                                lastProgress = ((sumLength * 100) / contentLength).toInt()
                                taskCallback.downloading(url, lastProgress)
                            }
                            readLength = inputStream.read(buff)
                        }
                        taskCallback.downloadSuccess(destFile)
                    } catch (e : Exception){
                        e.printStackTrace()
                        taskCallback.downloadFailed(url, e)
                    } finally {
                        inputStream?.close()
                        fileOutputStream?.close()
                    }
                }

            })
        }
    }




    private fun writeToFile(inputStream: InputStream, file: File){

    }





}
