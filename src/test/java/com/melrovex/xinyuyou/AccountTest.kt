package com.melrovex.xinyuyou

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.adjust.sdk.Adjust
import com.example.game.server.BackendStandIn
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.signin.GoogleSignIn
import com.melrovex.example.ExampleApp
import com.melrovex.example.GameActivity
import com.melrovex.xinyuyou.certify.AuthActivity
import com.melrovex.xinyuyou.certify.proxy.CertifyExit
import com.melrovex.xinyuyou.extra_utils.analytics.AdjustTokenBean
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.flyer.cracker.KXF
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pg.views.bottom_bar.BottomBar
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.tiktok.login.TikTokAuth
import com.twitter.login.TwitterLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class AccountTest {
    private lateinit var game: GameActivity
    /**
     * Read from preferences on each access, so it shows the current sign-in, or null after
     * sign-out.
     */
    private val user get() = AuthInfo.getLogInUser()
    /**
     * These are the Firebase and Adjust events already recorded when setUp ends.
     * signInReportsNewAndReturningUser drops them so that it counts only its own.
     */
    private var logged = 0
    private var tracked = 0

    @Before
    fun setUp() {
        BackendStandIn.start()
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // Both steps are needed because AuthInfo keeps the signed-in user and the saved accounts
        // in preferences.
        XinYuYou.userEvent().onExitLogin(game)
        AuthInfo.accounts = emptyList()
        logged = FirebaseAnalytics.getInstance(game).events.size
        tracked = Adjust.getTrackedEvents().size
    }

    @After
    fun tearDown() = BackendStandIn.stop()

    private fun press(tag: String) = game.window.decorView.findViewWithTag<View>(tag).performClick()
    /**
     * The intent default uses the given from. nextStartedActivity removes that intent, so each
     * started activity can be opened only once.
     */
    private fun open(from: Activity = game, intent: Intent = shadowOf(from).nextStartedActivity) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * A sign-in screen starts finishing when its sign-in completes, so isFinishing is what the
     * helper waits for.
     */
    private fun Activity.signIn(id: Int) = apply { click(id); awaitMain { isFinishing } }
    /**
     * rl_other_login is found only while the saved-account panel shows. Clicking it brings up the
     * provider icons, so login works with or without saved accounts.
     */
    private fun login(icon: Int) = press("login").also {
        open().apply { findViewById<View>(R.id.rl_other_login)?.performClick() }.signIn(icon)
    }
    private fun Activity.toastOn(id: Int): String {
        // Cleared first, so that a toast left over from an earlier click cannot end the wait at
        // once.
        ShadowToast.reset()
        click(id)
        awaitMain { ShadowToast.getLatestToast() != null }
        return (ShadowToast.getLatestToast().view as TextView).text.toString()
    }
    private fun popup() = shadowOf(game.application).latestPopupWindow.contentView.findViewById<ListView>(R.id.mListView)

    /**
     * Google is saved first, then Facebook, so Facebook's name is shown. Picking row 1 shows
     * Google, and deleting row 0 leaves Google shown. Signing in by the saved token makes Google
     * the user, its token reaches the game, and Google's name is shown at the next sign-in.
     */
    @Test
    fun savedAccountSignsInByTokenAndBecomesLatest() {
        login(R.id.google_icon)
        val google = user!!
        press("logout")
        login(R.id.facebook_icon)
        press("logout")
        press("login")
        open().apply {
            assertTrue(text(R.id.tv_username).contains("Facebook"))
            click(R.id.mUserList)
            popup().performItemClick(null, 1, 0)
            assertEquals(google.user, text(R.id.tv_username))
            click(R.id.mUserList)
            popup().run { adapter.getView(0, null, this).findViewById<View>(R.id.img_login_delete).performClick() }
            assertEquals(google.user, text(R.id.tv_username))
        }.signIn(R.id.btn_login)
        assertEquals(google.userid, user!!.userid)
        assertTrue(game.result.text.contains(google.token))
        press("logout")
        press("login")
        assertEquals(google.user, open().text(R.id.tv_username))
    }

    @Test
    fun savedAccountsPanelRules() {
        login(R.id.google_icon)
        // An AuthActivity opened while already signed in finishes as soon as its sign-in button is
        // pressed.
        open(game, Intent(game, AuthActivity::class.java)).apply {
            click(R.id.btn_login)
            assertTrue(isFinishing)
        }
        press("logout")
        login(R.id.line_icon)
        press("logout")
        press("login")
        val auth = open()
        auth.click(R.id.rl_other_login)
        assertNotNull(auth.findViewById(R.id.cs_login))
        // The back key only removes the full login panel.
        auth.onBackPressed()
        assertNull(auth.findViewById(R.id.cs_login))
        auth.click(R.id.mUserList)
        val list = popup()
        // With two saved accounts, deleting row 0 leaves one row and shows Google's name. Deleting
        // that last row brings up the full login panel.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        assertEquals(1, list.adapter.count)
        assertTrue(auth.text(R.id.tv_username).contains("Google"))
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        assertNotNull(auth.findViewById(R.id.cs_login))
    }

    @Test
    fun deadSavedTokenOpensFullLoginOtherFailuresOnlyToast() {
        login(R.id.google_icon)
        press("logout")
        press("login")
        val auth = open()
        BackendStandIn.stop()
        assertEquals(auth.getString(R.string.yt_auth_str_network_connection_exception), auth.toastOn(R.id.btn_login))
        assertNull(auth.findViewById(R.id.cs_login))
        BackendStandIn.start()
        assertEquals("Sign-in has expired, please sign in again", auth.toastOn(R.id.btn_login))
        assertNotNull(auth.findViewById(R.id.cs_login))
    }

    @Test
    fun eachProviderSignsInThroughLoginThird() {
        // mLogInType must equal the map value exactly, while the user name only has to contain it,
        // ignoring case.
        mapOf(
            R.id.google_icon to "google", R.id.facebook_icon to "facebook", R.id.twitter_icon to "twitter",
            R.id.line_icon to "line", R.id.tiktok_icon to "TikTok",
        ).forEach { (icon, type) ->
            login(icon)
            assertEquals(type, user!!.mLogInType)
            assertTrue(user!!.user.contains(type, true))
            press("logout")
        }
    }

    @Test
    fun failedProviderSignInOnlyToasts() {
        press("login")
        val auth = open()
        // Both icons are tried with the backend stopped. The screen must stay open and no one may
        // be signed in.
        BackendStandIn.stop()
        for (icon in listOf(R.id.google_icon, R.id.tiktok_icon)) {
            assertEquals(auth.getString(R.string.yt_auth_str_network_connection_exception), auth.toastOn(icon))
        }
        assertFalse(auth.isFinishing)
        assertTrue(XinYuYou.userEvent().isLogOut())
    }

    @Test
    fun logoutEndsProviderSessionAndTellsGame() {
        var exits = 0
        // Counts calls of the game's CertifyExit callback.
        XinYuYou.userEvent().setUserLoginExit(object : CertifyExit {
            override fun onLoginExit() { exits++ }
        })
        login(R.id.twitter_icon)
        assertTrue(KXF.getInstance().mHintUserInfo)
        press("logout")
        assertNull(TwitterLogin.accountId)
        assertFalse(KXF.getInstance().mHintUserInfo)
        assertEquals(1, exits)
        assertTrue(XinYuYou.userEvent().isLogOut())
        assertEquals("", XinYuYou.userEvent().loginUserInfoStr())
        login(R.id.tiktok_icon)
        // Calling onExitLogin directly ends the TikTok session and clears the user info, but exits
        // stays at 1, unlike after the game's logout button.
        XinYuYou.userEvent().onExitLogin(game)
        assertNull(TikTokAuth.authCode)
        assertEquals(1, exits)
        assertEquals("", XinYuYou.userEvent().loginUserInfoStr())
        XinYuYou.userEvent().setUserLoginExit(null)
    }

    @Test
    fun deadTokenEndsSessionAndReopensSignIn() {
        press("login")
        // This first sign-in screen stays open underneath, and its finishing later shows that the
        // session has ended.
        val auth = open()
        login(R.id.google_icon)
        BackendStandIn.start()
        press("user centre")
        val centre = open()
        centre.findViewById<BottomBar>(R.id.mBottomBar).setCurrentItem(3)
        awaitMain { centre.findViewById<View>(R.id.mPasswordSetting) != null }
        centre.click(R.id.mPasswordSetting)
        awaitMain { auth.isFinishing }
        assertTrue(XinYuYou.userEvent().isLogOut())
        assertNull(GoogleSignIn.accountId)
        assertFalse(KXF.getInstance().mHintUserInfo)
        val again = shadowOf(centre).nextStartedActivity
        // The sign-in screen that the centre reopens carries the out_token type, and its sign-in
        // button leads to the full login panel.
        assertEquals(AuthActivity.out_token, again.getStringExtra("type"))
        open(centre, again).apply {
            click(R.id.btn_login)
            awaitMain { findViewById<View>(R.id.cs_login) != null }
        }
    }

    @Test
    fun signInReportsNewAndReturningUser() {
        // Each event name gets the Adjust token formed by adding T, so the two sides can be
        // matched name by name.
        AnalyticsEventUtil.getInstance().addAdjustGameAppEventList(
            listOf("userid", "sign_up", "login").map { AdjustTokenBean(it, it + "T") })
        login(R.id.google_icon)
        val uid = user!!.userid
        press("logout")
        press("login")
        open().signIn(R.id.btn_login)
        // Across the first (new) and second (returning) sign-in, exactly three events arrive in
        // this order on each side. The userid event carries the user id, as Firebase "value" and
        // as the Adjust "userId" parameter.
        val events = FirebaseAnalytics.getInstance(game).events.drop(logged)
        val adjust = Adjust.getTrackedEvents().drop(tracked)
        assertEquals(listOf("userid", "sign_up", "login"), events.map { it.first })
        assertEquals(uid, events[0].second!!.getString("value"))
        assertEquals(listOf("useridT", "sign_upT", "loginT"), adjust.map { it.eventToken })
        assertEquals(uid, adjust[0].callbackParameters["userId"])
    }
}
