/*
 * Wraps an OkHttp request body so the bytes written during upload are counted and reported to a
 * ProgressListener on the main thread. writeTo puts a counting sink under an Okio buffer, and the
 * wrapped body writes through it. Each write updates a Progress, which is posted through the
 * shared handler.
 */
package app.network.request

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.net.retrofit.Progress
import app.net.retrofit.ProgressListener
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import java.io.IOException

/**
 * @desc 上传文件回调
 */
class ProgressRequestBody(private val requestBody: RequestBody) :
    RequestBody() {

    private var fileProgress: ProgressListener? = null
    /**
     * The listener is read when each message is delivered, so changing or clearing it through
     * setFileProgress affects messages already queued.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            getFileProgress()?.onProgress(msg?.obj as Progress)
        }
    }

    fun withFileProgress(fileProgress: ProgressListener): ProgressRequestBody {
        this.fileProgress = fileProgress
        return this
    }

    fun setFileProgress(fileProgress: ProgressListener?) {
        this.fileProgress = fileProgress
    }

    fun getFileProgress() = fileProgress


    private inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        /**
         * writeTo makes a new CountingSink on each call, so each call starts a fresh count.
         */
        private val progress: Progress = Progress()

        init {
            this.progress.totalSize = contentLength()
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            Progress.update(progress, byteCount) {
                val message = Message()
                message.obj = progress
                handler.sendMessage(message)
            }
        }
    }

    override fun contentLength(): Long {
        // Stays -1, the usual OkHttp value for an unknown length, when the wrapped body throws.
        var contentLength: Long = -1
        try {
            contentLength = requestBody.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return contentLength
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink)
        val bufferedSink = Okio.buffer(countingSink)
        requestBody.writeTo(bufferedSink)
        // Without this flush, bytes left in the Okio buffer would reach neither the counting sink
        // nor the real sink.
        bufferedSink.flush()
    }
}
