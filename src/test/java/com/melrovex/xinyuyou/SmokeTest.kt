package com.melrovex.xinyuyou

import android.view.View
import com.example.game.server.BackendStandIn
import com.melrovex.example.ExampleApp
import com.melrovex.example.GameActivity
import com.melrovex.xinyuyou.certify.AuthActivity
import com.melrovex.xinyuyou.melrovex.XinYuYou
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class SmokeTest {

    @Before
    fun startBackend() {
        // start() first stops any running server and clears all accounts, codes and orders, so
        // each test begins with an empty backend.
        BackendStandIn.start()
    }

    @After
    fun stopBackend() {
        BackendStandIn.stop()
    }

    @Test
    fun exampleGameOpensTheLoginPanelConfiguredFromTheBackend() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        game.window.decorView.findViewWithTag<View>("login").performClick()
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, intent.component?.className)

        val auth = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
        // The request is answered off the main thread and its result is handed back through the
        // main looper, so the checks below wait until the configurator holds a game API URL.
        awaitMain { XinYuYou.getConfigurator().getGameApiUrl() != null }
        assertNotNull(XinYuYou.getConfigurator().getGameBackground())
        assertNotNull(auth.findViewById<View>(R.id.cs_login))
    }
}
