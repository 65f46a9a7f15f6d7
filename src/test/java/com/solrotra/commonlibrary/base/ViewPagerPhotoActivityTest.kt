/*
 * Drives the photo pager activity under Robolectric. Two solid-colour PNG files are written to the
 * cache directory and a third image is passed as a base64 data URI. The test opens the pager at
 * index 1 and checks which colour each shown page draws. It then long-presses the shown page,
 * picks the first dialog item, and reads back the saved file named by the last media-scan
 * broadcast. Finally a single tap must finish the activity. Page images load asynchronously, so
 * assertShows alternates idling the main looper with short real sleeps.
 */
package com.solrotra.commonlibrary.base

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.bm.library.PhotoView
import com.solrotra.commonlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * NATIVE graphics mode lets real pixel data flow through compress, decode and getPixel, which
 * every colour check here depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewPagerPhotoActivityTest {

    /**
     * Encodes a 40 x 30 bitmap filled with one colour as lossless PNG, so the middle pixel decodes
     * back to exactly that colour.
     */
    private fun png(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Waits until the page the pager shows draws [color] in its middle. */
    private fun assertShows(pager: ViewPager, color: Int) {
        // At most 300 rounds, each advancing the looper clock by 20 ms and sleeping 10 ms of real
        // time so background decoding can progress.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The page in view is the child whose left edge equals the pager's scroll offset,
            // since ViewPager keeps neighbouring pages attached as children too; first throws at
            // once if no child lines up.
            val page = (0 until pager.childCount).map { pager.getChildAt(it) as PhotoView }.first { it.left == pager.scrollX }
            val bitmap = (page.drawable as? BitmapDrawable)?.bitmap
            // Only the centre pixel is compared, so an empty or still-loading page keeps the loop
            // going until the expected image arrives.
            if (bitmap != null && bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) == color) return
            Thread.sleep(10)
        }
        throw AssertionError("the shown page never drew #" + Integer.toHexString(color))
    }

    @Test
    fun showsTheSecondOfThreeThenABase64OneAndATapCloses() {
        val app = RuntimeEnvironment.getApplication()
        val red = File(app.cacheDir, "red.png").apply { writeBytes(png(Color.RED)) }
        val blue = File(app.cacheDir, "blue.png").apply { writeBytes(png(Color.BLUE)) }
        // The third entry is a data URI rather than a file path, so one list mixes both forms.
        val green = "data:image/png;base64," + Base64.encodeToString(png(Color.GREEN), Base64.NO_WRAP)
        val intent = Intent(app, ViewPagerPhotoActivity::class.java)
            .putStringArrayListExtra("imgList", arrayListOf(red.path, blue.path, green))
            .putExtra("position", 1).putExtra("isLocal", true)
        // setup runs the activity through create, start, resume and visible, so the pager is laid
        // out before any assertion.
        val screen = Robolectric.buildActivity(ViewPagerPhotoActivity::class.java, intent).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.pager)

        // The position extra of 1 selects blue, the second of the three entries.
        assertEquals(1, pager.currentItem)
        assertShows(pager, Color.BLUE)
        // Passing false jumps scrollX straight to page 2, which assertShows uses to find the shown
        // child.
        pager.setCurrentItem(2, false)
        assertShows(pager, Color.GREEN)

        // A long press offers "保存图片": the shown bitmap goes to /sdcard/jtx and the gallery is told to scan it.
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
        shown.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Saving finishes off the main thread, so this idles and sleeps until any toast appears,
        // for at most 300 rounds.
        repeat(300) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The saved file's name is taken from the last scan broadcast's URI, so the test need not
        // know how names are chosen.
        val scan = shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        val saved = File(Environment.getExternalStorageDirectory(), "jtx/" + scan.data!!.lastPathSegment)
        // Decodes the saved bytes and samples the centre pixel; the thresholds below allow for
        // lossy colour drift.
        val px = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.let { it.getPixel(it.width / 2, it.height / 2) }
        assertTrue(Color.green(px) > 240 && Color.red(px) < 16 && Color.blue(px) < 16) // JPEG: green give or take

        // A single tap on the page closes the viewer; isFinishing turns true as soon as finish is
        // called.
        shown.performClick()
        assertTrue(screen.isFinishing)
    }
}
