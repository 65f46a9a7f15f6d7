/*
 * Drives BaseSelectImgActivity end to end against the in-process Backend, as a logged-in user. The
 * subclass opens the photo popup, the multi-image selector is started with a limit of 9, and the
 * picked paths come back as an activity result. The subclass uploads them from showImgInView and
 * keeps the returned URLs, which the test downloads and compares with the files. A second result,
 * holding a file that is not an image, must end in the failure toast and no URLs.
 */
package com.solrotra.commonlibrary.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import backend.Backend
import com.google.gson.Gson
import com.solrotra.commonlibrary.R
import com.solrotra.commonlibrary.util.LoginUtil
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseSelectImgActivityTest {

    /** The caller the library piece expects: shows what was picked by uploading it, and keeps the URLs. */
    class HeadImgScreen : BaseSelectImgActivity() {
        /**
         * Stays null until getImgUrl runs; the test polls it to learn when the background upload
         * has finished.
         */
        var urls: MutableList<String>? = null
        override fun setLayoutId() = R.layout.dialog_caution
        override fun onInitView() {}
        override fun showImgInView(pathList: ArrayList<String>) = upLoadImage(pathList)
        /**
         * Empty on purpose: the test checks only the URLs handed to getImgUrl.
         */
        override fun getImgByLuban(pathList: List<File>?) {}
        override fun getImgUrl(pathList: MutableList<String>?) {
            urls = pathList
        }
    }

    @Test
    fun twoPickedImagesAreUploadedAndTheirUrlsHandedBack() {
        val app = RuntimeEnvironment.getApplication()
        Backend.start()
        BaseApplication.app.builderRetrofit()
        val login = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("username" to "admin", "password" to "Admin@123")))
        LoginUtil.saveToken(tokenStr = NetworkUtil.getApi().postLogin(login).blockingFirst().result.token, account = "admin")
        // Storage permissions are granted up front, because the pictures are written to and read
        // from external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a small image, and a real-size photo (noise, over 100 KB) that Luban compresses before the upload
        val picked = listOf(20, 400).mapIndexed { i, size ->
            File(Environment.getExternalStorageDirectory(), "pick$i.jpg").apply {
                // Random(i) gives each picture fixed noise, and or-ing with Color.BLACK makes
                // every pixel opaque. Noise compresses poorly, so the 400×400 JPEG exceeds 100 KB
                // while the 20×20 one stays small.
                val noise = Random(i).let { r -> IntArray(size * size) { r.nextInt() or Color.BLACK } }
                outputStream().use { Bitmap.createBitmap(noise, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
        assertTrue(picked[1].length() > 100 * 1024)

        val screen = Robolectric.buildActivity(HeadImgScreen::class.java).setup().get()
        screen.showAtLocation(screen.window.decorView)
        val popup: PopupWindow = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.item_popupwindows_Photo).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MultiImageSelectorActivity::class.java.name, pick.intent.component!!.className)
        // 9 is the selection limit the activity passes to the selector.
        assertEquals(9, pick.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0))

        // The paths come back under the select_result key, the same form the selector itself
        // returns.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", ArrayList(picked.map { it.path })))
        // Polls up to 500 times at 10 ms, about five seconds in all, idling the main looper each
        // round so results from the upload thread get delivered.
        repeat(500) { if (screen.urls == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }

        val urls = screen.urls!!
        assertEquals(2, urls.size)
        val served = urls.map { OkHttpClient().newCall(Request.Builder().url(it).build()).execute().body()!!.bytes() }
        // The small picture is served back byte for byte, so it went up unchanged; the large one
        // comes back smaller than its file.
        assertArrayEquals(picked[0].readBytes(), served[0])
        assertTrue(served[1].isNotEmpty() && served[1].size < picked[1].length())

        // a picked file that is no image: compression fails, the screen says so and hands back no URLs
        val broken = File(Environment.getExternalStorageDirectory(), "broken.jpg").apply { writeBytes(ByteArray(200 * 1024)) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(broken.path)))
        // Waits the other way round: the failed upload is expected to reset screen.urls to null.
        repeat(500) { if (screen.urls != null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals("上传图片失败", ShadowToast.getTextOfLatestToast())
        assertEquals(null, screen.urls)
    }
}
