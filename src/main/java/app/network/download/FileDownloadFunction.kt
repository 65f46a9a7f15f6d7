/*
 * Saves a downloaded OkHttp response body to a file and returns it as an RxJava ObservableSource
 * emitting that File. The chained setters fill in the name, the folder and the listener, and apply
 * supplies any name or folder still empty. The copy to disk runs inside apply itself, before the
 * Observable is created. Progress is counted per chunk and handed to the listener on the main
 * thread.
 */
package app.network.download

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.net.retrofit.MimeUtil
import app.net.retrofit.Progress
import app.net.retrofit.ProgressListener
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date

class FileDownloadFunction : Function<ResponseBody, ObservableSource<File>> {
    private var progressListener: ProgressListener? = null
    /**
     * Empty means unset, but the first apply stores a generated name here, so later applies on the
     * same instance reuse it and write to the same file.
     */
    private var fileName = ""
    private var savePath = ""

    /**
     * 保存文件路径，默认放在系统存储文件夹下
     * @param savePath
     */
    fun setSavePath(savePath: String): FileDownloadFunction {
        this.savePath = savePath
        return this
    }

    /**
     * 执行文件读写操作
     * @param responseBody
     * @return
     * @throws IOException
     */
    @Throws(IOException::class)
    override fun apply(responseBody: ResponseBody): ObservableSource<File> {
        // A generated name is the current time in milliseconds plus the extension MimeUtil gives
        // for the content type; for example 123456 with png gives 123456.png, and without an
        // extension the bare number is used.
        if (fileName.isEmpty()) {
            fileName = Date().time.toString()
            val suffix = MimeUtil.getExtension(responseBody.contentType().toString())
            if (!suffix.isNullOrEmpty()) {
                fileName = "$fileName.$suffix"
            }
        }
        if (savePath.isEmpty()) {
            val extPath =
                Environment.getExternalStorageDirectory()
            savePath = extPath.absolutePath
        }
        // saveFile runs right here on the thread calling apply, so the Observable only wraps a
        // finished File, and an IOException leaves apply itself.
        return Observable.just(saveFile(responseBody, savePath, fileName))
    }

    /**
     * 设置下载文件名称
     * 自定义文件名，如不使用此方法，那么保存文件名使用时间戳
     * @param fileName
     */
    fun setFileName(fileName: String): FileDownloadFunction {
        this.fileName = fileName
        return this
    }

    /**
     * 进度监听
     * @param progress
     */
    fun setProgressListener(progress: ProgressListener): FileDownloadFunction {
        this.progressListener = progress
        return this
    }

    /**
     * 保存文件
     * @param body
     * @param destFileDir 保存目标文件夹
     * @param destFileName 保存文件的名字
     * @return
     */
    private fun saveFile(body: ResponseBody, destFileDir: String, destFileName: String): File {
        val progress = Progress()
        // OkHttp gives -1 when the length is unknown, so this total may not serve for a
        // percentage.
        progress.totalSize = body.contentLength()
        var inputStream: InputStream? = null
        val buf = ByteArray(4096)
        var fos: FileOutputStream? = null
        try {
            inputStream = body.byteStream()
            val dir = File(destFileDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            //创建一个重命名的文件用于写入
            val file = File(dir, destFileName)
            fos = FileOutputStream(file)
            // Posting to the main looper makes the listener run on the UI thread, and
            // progressListener is read only when each message is delivered.
            val handler: Handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message?) {
                    progressListener?.onProgress(msg?.obj as Progress)
                }
            }
            var len: Int
            while (inputStream.read(buf).also { len = it } > 0) {
                fos.write(buf, 0, len)
                // Every message carries this same Progress instance, so the listener sees its
                // values as they are when the message is handled.
                Progress.update(progress, len.toLong()) {
                    val message = Message()
                    message.obj = progress
                    handler.sendMessage(message)
                }
            }
            fos.flush()
            return file
        } finally {
            try {
                inputStream?.close()
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}/**
 * @desc  用于进行文件下载，可额外传入文件名称和文件存储的路径
 *
 *                     .setFileName(fileName)
 *                     .setSavePath(savePath)
 *                     .apply()...
 */
