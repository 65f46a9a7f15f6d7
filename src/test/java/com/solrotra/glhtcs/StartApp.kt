package com.solrotra.glhtcs

import backend.Backend
import com.solrotra.commonlibrary.base.BaseApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: runs the app in Robolectric as its host and prints what started.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Started ${app.javaClass.name} (process ${app.packageName})")
        println("privacy agreed: ${BaseApplication.privacyAgreed}")
        println("appeal list menu: ${App.companyAppealListMenu.values}")
        println("backend stand-in: ${Backend.start()}")
    }
}
