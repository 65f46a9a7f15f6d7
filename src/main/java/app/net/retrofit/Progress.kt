/*
 * Tracks cumulative upload or download progress with a smoothed speed. Callers pass byte
 * increments to update, which adds them to the running total and to a per-interval counter. Once
 * at least 300 ms have passed since the last refresh, or the running total equals totalSize, it
 * recomputes fraction and speed, resets the interval counter and timestamp, and invokes the
 * callback. Between refreshes only the counters change and the callback is not called.
 */
package app.net.retrofit

import android.os.SystemClock
import java.io.Serializable

/**
 *
 * Desc:文件下载进度
 *
 */
class Progress : Serializable {
    /** 上传/下载进度 */
    var fraction: Float = 0f

    /** 文件总大小 */
    var totalSize: Long = -1

    /** 当前已经上传/下载的大小 */
    var currentSize: Long = 0

    /** 每秒上传/下载的大小，取最近几次的平均值 */
    var speed: Long = 0

    /** 上次刷新后新增的大小 */
    private var tempSize: Long = 0

    /** 最近的速度值，用来算平均速度 */
    private val speedBuffer: MutableList<Long> = mutableListOf()

    /**刷新时间 */
    private var lastRefreshTime: Long = SystemClock.elapsedRealtime()


    override fun toString(): String {
        return "Progress{" +
                "fraction=" + fraction +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", speed=" + speed +
                '}'
    }

    /** 给一个缓冲区，记录最新的十个值，算一个平均速度，防止抖动 */
    private fun bufferSpeed(speed: Long): Long {
        this.speedBuffer.add(speed)
        if (this.speedBuffer.size > 10) {
            this.speedBuffer.removeAt(0)
        }
        var sum: Long = 0
        for (i in this.speedBuffer) {
            sum += i
        }
        // Averages the last ten readings at most, with integer division; for example a buffer of
        // 100, 200 and 301 gives 200.
        return sum / this.speedBuffer.size
    }

    companion object {
        private const val serialVersionUID = 6353658567594109891L

        /**
         * 累加新上传/下载的大小，每隔300毫秒或完成时刷新进度并回调 block
         */
        fun update(progress: Progress, currentSize: Long, block: (t: Progress) -> Unit): Progress {
            // Reuses the stored totalSize, so only the transferred amount changes on this path.
            return doUpdate(progress, currentSize, progress.totalSize, block)
        }

        /**
         * currentSize here is an increment, not an absolute position: it is added both to the
         * running total and to tempSize, the bytes since the last refresh.
         */
        private fun doUpdate(progress: Progress, currentSize: Long, totalSize: Long, block: (t: Progress) -> Unit): Progress {

            progress.totalSize = totalSize
            progress.currentSize += currentSize
            progress.tempSize += currentSize

            val tempTime = SystemClock.elapsedRealtime()
            if (tempTime - progress.lastRefreshTime >= 300 || progress.currentSize == totalSize) {
                // A zero elapsed time is replaced by 1 ms so the speed division below cannot
                // divide by zero.
                val useTime = (tempTime - progress.lastRefreshTime).let { if (it == 0L) 1L else it }
                progress.fraction = 1.0f * progress.currentSize / totalSize
                // Bytes per second for this interval before smoothing; for example 150000 bytes
                // over 300 ms gives 150000 * 1000 / 300 = 500000.
                progress.speed = progress.bufferSpeed(progress.tempSize * 1000 / useTime)
                progress.lastRefreshTime = tempTime
                progress.tempSize = 0L
                block(progress)
            }
            return progress
        }
    }

}
