/*
 * Walks through the first screens a new user sees in one Robolectric test with native graphics, so
 * views draw into bitmaps. start builds each screen from the intent the previous one started,
 * finding it with next, which polls in real time while running the main looper. show idles, prints
 * the visible texts of the activity and its dialog fragments, and writes each laid-out window to a
 * PNG file. screens numbers the files in order across the run.
 */
package com.solrotra.glhtcs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: runs the app in Robolectric as its host with the backend stand-in, starts the manifest's
 * launcher activity and goes on as a first-time user would (privacy notice, countdown, password login, home tab).
 * Each screen reached is printed (activity and visible texts) and saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * Incremented before each file name is formatted, so the first image is 01-<activity>.png and
     * a dialog after it on the same screen is 02-<activity>-dialog.png.
     */
    private var screens = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Started ${app.javaClass.name}; backend stand-in at ${Backend.start()}")
        // The permissions the splash screen asks for were granted when the app was installed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

        // The manifest's launcher intent; !! fails the run if the package has none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val welcome = Robolectric.buildActivity(launcher(launch), launch).setup().get() as FragmentActivity
        show(welcome)
        // The splash screen's privacy dialog is found by its tag. Confirming it lets the screen
        // start the login within 5 s.
        val privacy = welcome.supportFragmentManager.findFragmentByTag("privacy_dialog") as BaseFragDialog
        privacy.contentView.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        val login = next(welcome, 5000)

        // Moves the login pager to page 1 and idles 200 ms before filling the username and
        // password.
        login.findViewById<ViewPager>(R.id.viewPagerLogin).currentItem = 1
        idle(200)
        login.findViewById<EditText>(R.id.editTextMobile).setText("admin")
        login.findViewById<EditText>(R.id.editTextPasswd).setText("Admin@123")
        // Ticks privacy through its container view, then captures the filled form before tapping
        // login and allowing 10 s for the next screen.
        login.findViewById<View>(R.id.checkPrivacyPolicyFl).performClick()
        show(login)
        login.findViewById<View>(R.id.buttonLogin).performClick()
        next(login, 10000)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launcher(intent: Intent): Class<Activity> = Class.forName(intent.component!!.className) as Class<Activity>

    /** Waits for the screen that [from] starts, then starts it as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun next(from: Activity, timeoutMs: Long): FragmentActivity {
        var intent: Intent? = null
        val end = System.currentTimeMillis() + timeoutMs
        // Each pass idles about 100 ms and then takes the next started intent. A 5000 ms limit
        // therefore allows about 50 passes.
        while (intent == null && System.currentTimeMillis() < end) {
            idle(100)
            intent = shadowOf(from).nextStartedActivity
        }
        // Ends the run with an IllegalStateException naming the screen that started nothing.
        check(intent != null) { "${from.javaClass.simpleName} started no screen" }
        val activity = Robolectric.buildActivity(launcher(intent), intent).setup().get() as FragmentActivity
        show(activity)
        return activity
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // A do-while, so the looper runs at least once even for 0 ms. The 20 ms sleeps let
        // background threads post their results to the main looper.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun show(activity: FragmentActivity) {
        idle(300)
        val texts = mutableListOf<String>()
        // The activity's window comes first, then one root per DialogFragment whose dialog has a
        // window; fragments without a shown dialog are skipped.
        val roots = listOf(activity.window.decorView) + activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        roots.forEach { collect(it, texts) }
        println("== ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
        val dir = File("target/screens").apply { mkdirs() }
        roots.forEachIndexed { i, root ->
            if (root.width > 0 && root.height > 0) {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val file = File(dir, "%02d-%s%s.png".format(++screens, activity.javaClass.simpleName, if (i > 0) "-dialog" else ""))
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("   saved ${file.path}")
            }
        }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        // An invisible or gone view hides its whole subtree. Each non-blank text is put on one
        // line and cut to 40 characters.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().replace('\n', ' ').take(40))
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
