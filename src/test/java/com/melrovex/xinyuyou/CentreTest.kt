package com.melrovex.xinyuyou

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.example.game.server.BackendStandIn
import com.melrovex.example.ExampleApp
import com.melrovex.example.GameActivity
import com.melrovex.xinyuyou.certify.AuthActivity
import com.melrovex.xinyuyou.flyer.cracker.KXF
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.memento.sub_page.ViewPagerAdapter
import com.melrovex.xinyuyou.memento.sub_page.profile.password_setting.PasswordSettingFragment
import com.melrovex.xinyuyou.memento.sub_page.service.ServiceV2Fragment
import com.melrovex.xinyuyou.pg.utils.LocalHelper
import com.melrovex.xinyuyou.pg.views.bottom_bar.BottomBar
import com.melrovex.xinyuyou.pg.xin_models.GameConfigBean
import com.melrovex.xinyuyou.pg.xin_models.GameConfigBean.ButtonConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class CentreTest {
    private lateinit var game: GameActivity
    /**
     * Read lazily because game exists only once setUp has run.
     */
    private val bag by lazy { s(R.string.yt_auth_center_bag) }
    private val service by lazy { s(R.string.yt_auth_center_service) }
    private val store by lazy { s(R.string.yt_auth_center_charge) }
    private val profile by lazy { s(R.string.yt_auth_center_profile) }

    @Before
    fun setUp() {
        BackendStandIn.start()
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // userClear and endLogin make each test start signed out.
        XinYuYou.userEvent().run { userClear(game); endLogin() }
    }

    @After
    fun tearDown() = BackendStandIn.stop()

    private fun s(id: Int) = game.getString(id)
    private fun tap(tag: String) = game.window.decorView.findViewWithTag<View>(tag).performClick()
    /**
     * awaitMain { true } never loops; it idles the main looper once, so work posted during setup
     * runs.
     */
    private fun start(i: Intent): Activity =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
            .also { awaitMain { true } }
    private fun next(a: Activity = game) = start(shadowOf(a).nextStartedActivity)
    /**
     * floatClick receives the page id as text, and the activity it starts is opened right away.
     */
    private fun centre(page: String) = XinYuYou.floatClick(game, page).let { next() }
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /**
     * The default auth is evaluated only when no screen is passed, and it presses the game's login
     * button. A null pass signs in with Google; otherwise "player" is registered on the newest
     * panel in mRootContainer.
     */
    private fun signIn(pass: String? = "pw1", auth: Activity = tap("login").let { next() }) {
        if (pass == null) auth.findViewById<View>(R.id.google_icon).performClick() else {
            auth.findViewById<View>(R.id.tv_register).performClick()
            val p = auth.findViewById<ViewGroup>(R.id.mRootContainer).run { getChildAt(childCount - 1) }
            mapOf(R.id.mAccountTv to "player", R.id.ext_pass to pass, R.id.cs_confirm_pass to pass)
                .forEach { (id, t) -> p.findViewById<EditText>(id).setText(t) }
            p.findViewById<View>(R.id.cs_login).performClick()
        }
        // Also waits for gameBackground, since the tabs are built from the fetched config.
        awaitMain { !XinYuYou.userEvent().isLogOut() && XinYuYou.getConfigurator().gameBackground != null }
    }

    // Title, "*" for a badge, "<" for the bar's selection, ">" for the pager's page.
    private fun tabs(c: Activity): List<String> {
        val bar = c.findViewById<BottomBar>(R.id.mBottomBar)
        val pager = c.findViewById<ViewPager2>(R.id.mViewPager)
        return (0 until bar.childCount).map { i ->
            val t = bar.getChildAt(i)
            t.findViewById<TextView>(R.id.yt_auth_tab_title).text.toString() +
                (if (t.findViewById<View>(R.id.yt_auth_tab_badge).visibility == View.VISIBLE) "*" else "") +
                (if (t.isSelected) "<" else "") + (if (pager.currentItem == i) ">" else "")
        }
    }

    // A finger's tap at the middle of v on screen, through the window: it reaches whatever lies on top.
    private fun touch(c: Activity, v: View) {
        val xy = IntArray(2).also { v.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            c.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + v.width / 2f, xy[1] + v.height / 2f, 0))
        awaitMain { true }
    }

    private fun openPassword(c: Activity) {
        c.findViewById<View>(R.id.mPasswordSetting).performClick()
        // Either the form's keep button or the state text counts as loaded; the state text shows
        // when the form could not be opened.
        awaitMain {
            c.findViewById<View>(R.id.keep)?.visibility == View.VISIBLE ||
                c.findViewById<View>(R.id.yt_auth_state_text)?.visibility == View.VISIBLE
        }
    }

    /**
     * pw fills the current, new and confirm fields in that order, so it must hold three values.
     */
    private fun send(c: Activity, vararg pw: String): String? {
        ShadowToast.reset()
        listOf(R.id.mPrimaryPw, R.id.mNewPw, R.id.mConfirmPw)
            .forEachIndexed { i, id -> c.findViewById<EditText>(id).setText(pw[i]) }
        touch(c, c.findViewById(R.id.keep))
        // Returns the first toast after the tap; the reset beforehand keeps earlier toasts from
        // counting.
        awaitMain { toast() != null }
        return toast()
    }

    /**
     * Signing in from the user centre button leaves the game's result text empty and mHintUserInfo
     * unset. The centre opens at bag, with only service badged. Clicking the bar's last tab moves
     * the pager, and setting the pager moves the bar's selection.
     */
    @Test
    fun userCentreOpensTheConfiguredPagesAndSwitchesBothWays() {
        tap("user centre")
        signIn(auth = next())
        assertEquals("", game.result.text.toString())
        assertFalse(KXF.getInstance().mHintUserInfo)

        tap("user centre")
        val c = next()
        assertEquals(listOf("$bag<>", "$service*", store, profile), tabs(c))
        val bar = c.findViewById<BottomBar>(R.id.mBottomBar)
        assertEquals(
            listOf(R.drawable.yt_auth_center_ic_bag, R.drawable.yt_auth_center_ic_service,
                R.drawable.yt_auth_center_ic_charge, R.drawable.yt_auth_center_ic_profile),
            (0..3).map { shadowOf(bar.getChildAt(it).findViewById<ImageView>(R.id.yt_auth_tab_icon).drawable).createdFromResId }
        )
        bar.getChildAt(3).performClick()
        awaitMain { true }
        assertEquals(listOf(bag, "$service*", store, "$profile<>"), tabs(c))
        c.findViewById<ViewPager2>(R.id.mViewPager).currentItem = 2
        awaitMain { true }
        assertEquals(listOf(bag, "$service*", "$store<>", profile), tabs(c))
        // Tapped through the window, so the close button must be the top view at its centre.
        touch(c, c.findViewById(R.id.mPresentPackClose))
        assertTrue(c.isFinishing)
    }

    @Test
    fun tabsFollowTheConfigOrderAndLeaveHiddenPagesOut() {
        signIn()
        val keel = XinYuYou.getConfigurator()
        val config = keel.gameBackground
        val read = keel.gameReadSatu
        // Pages 4, 2 (hidden) and 1 give only profile and bag. Page 4 maps to "0" and has no
        // badge, while page 1 has no entry and shows one. centre("1") opens at bag; centre("2")
        // names the hidden page and opens at the first tab.
        keel.gameBackground = GameConfigBean(buttonConfigLs = listOf(ButtonConfig(4), ButtonConfig(2, true), ButtonConfig(1)))
        keel.gameReadSatu = mapOf("4" to "0")
        // The configurator is one static instance, so the fetched config and the read map are
        // restored even when an assertion fails.
        try {
            assertEquals(listOf(profile, "$bag*<>"), tabs(centre("1")))
            assertEquals(listOf("$profile<>", "$bag*"), tabs(centre("2")))
        } finally {
            keel.gameBackground = config
            keel.gameReadSatu = read
        }
    }

    @Test
    fun serviceCentreOpensAtTheServicePageAndAloneWhenSignedOut() {
        tap("service centre")
        // While signed out, the service centre starts sign-in instead.
        assertTrue(next() is AuthActivity)
        signIn()
        tap("service centre")
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(listOf(bag, "$service*<>", store, profile), tabs(start(intent)))

        // After sign-out, the same intent opens the service page alone, with the bar hidden. A
        // fragment added to the pager's adapter still gets attached.
        tap("logout")
        val c = start(intent)
        assertEquals(listOf("$service*<>"), tabs(c))
        assertEquals(View.GONE, c.findViewById<View>(R.id.mBottomBarFrame).visibility)
        val fresh = ServiceV2Fragment.newInstance()
        (c.findViewById<ViewPager2>(R.id.mViewPager).adapter as ViewPagerAdapter).addAll(listOf(fresh))
        awaitMain { true }
        assertTrue(fresh.isAdded)
    }

    @Test
    fun floatClickOpensTheUserCentreAtTheNamedPage() {
        // centre("3") opens at store, and an unknown id such as "x" opens at the first tab.
        assertTrue(centre("3") is AuthActivity)
        signIn()
        // Signing in through the login button sets mHintUserInfo, and sign-out clears it.
        assertTrue(KXF.getInstance().mHintUserInfo)
        assertEquals(listOf(bag, "$service*", "$store<>", profile), tabs(centre("3")))
        assertEquals(listOf("$bag<>", "$service*", store, profile), tabs(centre("x")))
        tap("logout")
        assertFalse(KXF.getInstance().mHintUserInfo)
    }

    @Test
    fun passwordChangeSignsOutAndNextSignInShowsTheFullPanel() {
        signIn()
        val c = centre("4")
        openPassword(c)
        assertEquals(s(R.string.yt_auth_pw_reset), c.findViewById<TextView>(R.id.mTitle).text)
        assertEquals("player", c.findViewById<TextView>(R.id.mAccountTxt).text)
        // Changing pw1 to pw2 signs out, finishes the centre and sets mLoginType to "auth_login".
        // The next sign-in screen shows the full login panel.
        assertEquals(s(R.string.yt_auth_m_log_in_again), send(c, "pw1", "pw2", "pw2"))
        assertTrue(XinYuYou.userEvent().isLogOut() && c.isFinishing)
        assertEquals("auth_login", XinYuYou.userEvent().mLoginType)

        tap("login")
        assertTrue(next().findViewById<View>(R.id.cs_login) != null)
    }

    @Test
    fun passwordRulesInResetModeAndBackendRefusal() {
        signIn()
        val c = centre("4")
        openPassword(c)
        // The checks meet, in order: all fields empty, the current password empty, the
        // confirmation empty, new and confirmation differing, and then the backend refusing a
        // wrong current password. None of them signs out or closes the centre.
        assertEquals(s(R.string.yt_auth_pwd_setting_input_pwd), send(c, "", "", ""))
        assertEquals(s(R.string.yt_auth_pwd_setting_input_pri_pwd), send(c, "", "a", "a"))
        assertEquals(s(R.string.yt_auth_password_setting_confirm_pw), send(c, "pw1", "a", ""))
        assertEquals(s(R.string.yt_auth_pwd_setting_pri_eq_new), send(c, "pw1", "a", "b"))
        assertEquals("The original password is wrong", send(c, "pw0", "a", "a"))
        assertFalse(XinYuYou.userEvent().isLogOut() || c.isFinishing)
        touch(c, c.findViewById(R.id.mPresentPackClose))
        assertTrue(c.isFinishing)
    }

    @Test
    fun passwordSetModeBackArrowAndFailedInfo() {
        // After a Google sign-in the page opens in set mode, with no current password field. There
        // an empty confirmation gets the differing-passwords message, not the empty-confirmation
        // one from reset mode.
        signIn(pass = null)
        val c = centre("4")
        openPassword(c)
        assertEquals(s(R.string.yt_auth_pw_set), c.findViewById<TextView>(R.id.mTitle).text)
        assertEquals(View.GONE, c.findViewById<View>(R.id.mPrimaryPw).visibility)
        assertEquals(s(R.string.yt_auth_pwd_setting_pri_eq_new), send(c, "", "a", ""))

        c.findViewById<View>(R.id.mNavBack).performClick()
        awaitMain { true }
        assertTrue((c as FragmentActivity).supportFragmentManager.fragments.none { it is PasswordSettingFragment })
        BackendStandIn.start()
        openPassword(c)
        assertEquals("Sign-in has expired, please sign in again", c.findViewById<TextView>(R.id.yt_auth_state_text).text)
        assertEquals(View.GONE, c.findViewById<View>(R.id.keep).visibility)
    }

    @Test
    fun languageToggleRestartsTheScreenAndOutlastsARestart() {
        signIn()
        val c = centre("4")
        c.findViewById<View>(R.id.mLanguageToggle).performClick()
        // The toggle sets both the SDK locale and the AppCompat application locales to English,
        // then restarts the centre with the same intent.
        assertEquals("en", XinYuYou.locale().language)
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        val again = shadowOf(c).nextStartedActivity
        assertTrue(c.isFinishing && again.filterEquals(c.intent))

        // isInit is cleared by reflection so that init runs again. The English choice outlasts
        // both an explicit Chinese tag and a zh-rTW device, and toggling once more returns to
        // Chinese.
        LocalHelper::class.java.getDeclaredField("isInit").run { isAccessible = true; setBoolean(null, false) }
        LocalHelper.init(LocalHelper.chinaTag())
        assertEquals("en", XinYuYou.locale().language)
        RuntimeEnvironment.setQualifiers("zh-rTW")
        LocalHelper::class.java.getDeclaredField("isInit").run { isAccessible = true; setBoolean(null, false) }
        LocalHelper.init()
        assertEquals("en", XinYuYou.locale().language)
        start(again).findViewById<View>(R.id.mLanguageToggle).performClick()
        assertEquals(LocalHelper.chinaTag().language, XinYuYou.locale().language)
    }

    @Test
    fun everySdkStringExistsInBothLanguages() {
        // Resolves every yt_auth_ string under one locale through a configuration context, finding
        // the ids by reflection over R.string.
        fun texts(l: Locale) = game.createConfigurationContext(Configuration().apply { setLocale(l) }).resources
            .let { r -> R.string::class.java.fields.filter { it.name.startsWith("yt_auth_") }.associate { it.name to r.getString(it.getInt(null)) } }
        val zh = texts(LocalHelper.chinaTag())
        val en = texts(LocalHelper.englishTag())
        // Any yt_auth_ string whose text is the same in both languages fails the test.
        assertEquals(emptyList<String>(), zh.keys.filter { zh[it] == en[it] })
    }
}
