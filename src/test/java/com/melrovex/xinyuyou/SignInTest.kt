/*
 * Drives the sign-in screen AuthActivity opened from the game's "login" view: tabs, account,
 * register, phone-code and password-reset forms, tourist login, consent, and policy links. Pages
 * stack inside mRootContainer. top is the last child, and v looks views up there unless given
 * another view. click lets two seconds of main-looper time pass before each click and runs what it
 * posted afterwards. backend sets up accounts by calling the server directly. signedIn waits for
 * the screen to finish, then checks that the game received loginUserInfoStr().
 */
package com.melrovex.xinyuyou

import android.os.Looper.getMainLooper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import android.widget.ViewSwitcher
import com.example.game.network.ext.post
import com.example.game.server.BackendStandIn
import com.melrovex.example.ExampleApp
import com.melrovex.example.GameActivity
import com.melrovex.xinyuyou.all_care.KKThreadProxy
import com.melrovex.xinyuyou.certify.AuthActivity
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.GameConfigBean
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class SignInTest {
    private lateinit var game: GameActivity
    private lateinit var auth: ActivityController<AuthActivity>
    /**
     * Read through auth each time, so it follows the controller that open() last built.
     */
    private val a get() = auth.get()
    private val root get() = a.findViewById<ViewGroup>(R.id.mRootContainer)
    private val acc get() = v(R.id.mAccountLayout)
    private val mob get() = v(R.id.mMobileLayout)
    /**
     * The string the game is expected to receive after a sign-in.
     */
    private val user get() = XinYuYou.userEvent().loginUserInfoStr()

    @Before
    fun setUp() {
        BackendStandIn.start()
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        XinYuYou.getConfigurator().gameBackground = null
        KKThreadProxy.getGameApi(game)
        awaitMain { XinYuYou.getConfigurator().gameBackground != null }
        // Each test starts with a sign-in screen already opened from the game.
        open()
    }

    @After
    fun stop() = BackendStandIn.stop()

    private fun open() {
        click(game.window.decorView.findViewWithTag("login"))
        // Builds the screen from the intent the game started, so nextStartedActivity must hold it.
        auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    private val top get() = root.getChildAt(root.childCount - 1)

    private fun v(id: Int, on: View = top): View = on.findViewById(id)

    private fun click(view: View) {
        // Advances the main looper two seconds so delayed work already posted runs before the
        // click. idle() then runs what the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun type(on: View, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> on.findViewById<TextView>(id).text = text }

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun str(id: Int) = a.getString(id)

    private fun backend(path: String, vararg fields: Pair<String, String>) {
        var done = false
        // Calls the server directly and waits for any answer, to create accounts or codes before
        // the screen uses them.
        post(path).addParams(fields.toMap()).asyncJsonString { done = true }
        awaitMain { done }
    }

    private fun signedIn(): String? {
        awaitMain { a.isFinishing }
        assertEquals(user, game.result.text)
        // Returns the stored user's name, or null when nobody is stored.
        return AuthInfo.getLogInUser()?.user
    }

    @Test
    fun loginOpensSignInWhoseTabsSwitchAndClosingAnswersEmpty() {
        val switcher = a.findViewById<ViewSwitcher>(R.id.mViewSwitcher)
        click(v(R.id.btn_account_login_btn))
        // The account tab shows child 1 of the switcher and the mobile tab child 0.
        assertEquals(1, switcher.displayedChild)
        click(v(R.id.btn_mobile_login_btn))
        assertEquals(0, switcher.displayedChild)
        for (id in listOf(R.id.tv_other_login, R.id.google_icon, R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon, R.id.tiktok_icon))
            assertEquals(View.VISIBLE, v(id).visibility)
        // Set to "-" so the empty result checked after destroy must come from closing the screen.
        game.result.text = "-"
        click(a.findViewById(R.id.mZone))
        assertTrue(a.isFinishing)
        auth.pause().stop().destroy()
        assertEquals("", game.result.text)
    }

    @Test
    fun googleChannelHidesFacebookTwitterLineAndNoTouristFlagHidesOtherLogin() {
        // Sets the isGoogleChanel flag in the app's metadata and uses a default GameConfigBean,
        // then opens a fresh screen.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName)
            .applicationInfo.metaData.putString("isGoogleChanel", "true")
        XinYuYou.getConfigurator().gameBackground = GameConfigBean()
        open()
        for (id in listOf(R.id.tv_other_login, R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon, R.id.google_icon, R.id.tiktok_icon))
            // Only the Google and TikTok icons stay visible; the id is the failure message.
            assertEquals("$id", if (id == R.id.google_icon || id == R.id.tiktok_icon) View.VISIBLE else View.GONE, v(id).visibility)
    }

    @Test
    fun firstSignInScreenAfterTheSdkStartsOffersQuickSignIn() {
        // Resets the private isInit flag by reflection so init() runs again. The configuration is
        // cleared first so it is fetched anew.
        XinYuYou::class.java.getDeclaredField("isInit").run { isAccessible = true; setBoolean(null, false) }
        XinYuYou.getConfigurator().run { setGameApiUrl(null); gameBackground = null }
        ShadowDialog.reset()
        XinYuYou.init()
        awaitMain { XinYuYou.getConfigurator().gameBackground != null }
        // Initialising shows no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        open()
        assertEquals(View.VISIBLE, v(R.id.tv_other_login).visibility)
        // The first sign-in screen after init labels the other-login link as quick login.
        assertEquals(str(R.string.yt_auth_quick_login), (v(R.id.tv_other_login) as TextView).text)
    }

    @Test
    fun accountLoginSavesTheUserAndALaterLoginAnswersAtOnce() {
        backend("/register", "user" to "amy", "pass" to "pw", "verify" to "pw")
        click(v(R.id.btn_account_login_btn))
        type(acc, R.id.mAccountTv to "amy", R.id.ext_pass to "pw")
        click(v(R.id.btn_login, acc))
        assertEquals("amy", signedIn())
        assertEquals(str(R.string.yt_auth_str_login_success_hint), toast())
        // The saved account list holds just the one user.
        assertEquals(listOf("amy"), AuthInfo.accounts.map { it.user })
        game.result.text = "-"
        click(game.window.decorView.findViewWithTag("login"))
        // With a user stored, pressing login again answers the game at once without starting a
        // screen.
        assertEquals(user, game.result.text)
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun accountLoginStopsOnAnEmptyFieldAndToastsRefusalsAndNetworkFailure() {
        val login = v(R.id.btn_login, acc)
        // Name without password gives the not-null hint. Password without name gives a second
        // toast, counted below.
        type(acc, R.id.mAccountTv to "amy")
        click(login)
        assertEquals(str(R.string.yt_auth_str_name_or_password_not_null_hint), toast())
        type(acc, R.id.mAccountTv to "", R.id.ext_pass to "pw")
        click(login)
        assertEquals(2, ShadowToast.shownToastCount())
        type(acc, R.id.mAccountTv to "amy")
        click(login)
        // With both fields filled, the server's refusal text is toasted.
        awaitMain { toast() == "Wrong account name or password" }
        BackendStandIn.stop()
        click(login)
        awaitMain { toast() == str(R.string.yt_auth_str_network_connection_exception) }
        assertFalse(a.isFinishing)
        // Neither failure finishes the screen nor stores a user.
        assertTrue(XinYuYou.userEvent().isLogOut())
    }

    @Test
    fun registerChecksItsFieldsAndTheNameThenSignsInAndClosesEverything() {
        backend("/register", "user" to "amy", "pass" to "pw", "verify" to "pw")
        click(v(R.id.tv_register, acc))
        val reg = top
        // Each pass presses register, expects the hint for the state so far, then types one field.
        // Empty form: not-null. Name only: not-null. Name and password: confirm title. Confirm
        // "px" against "pw": unequal. The last pass types the matching "pw".
        for ((field, hint) in listOf(
            (R.id.mAccountTv to "amy") to R.string.yt_auth_str_name_or_password_not_null_hint,
            (R.id.ext_pass to "pw") to R.string.yt_auth_str_name_or_password_not_null_hint,
            (R.id.cs_confirm_pass to "px") to R.string.yt_auth_str_comfirm_password_title,
            (R.id.cs_confirm_pass to "pw") to R.string.yt_auth_str_password_unequal_hint,
        )) {
            click(v(R.id.cs_login, reg))
            assertEquals(str(hint), toast())
            type(reg, field)
        }
        click(v(R.id.cs_login, reg))
        // "amy" was registered in setUp of this test via backend, so the name is refused.
        awaitMain { toast() == "The account name is taken" }
        type(reg, R.id.mAccountTv to "bob")
        click(v(R.id.cs_login, reg))
        assertEquals("bob", signedIn())
        assertEquals(str(R.string.yt_auth_str_register_success), toast())
    }

    @Test
    fun mobileLoginSignsInWithTheTextedCodeAndRefusesAWrongOne() {
        type(mob, R.id.mPhoneTv to "0911")
        click(v(R.id.tv_send_code, mob))
        // Waits for the code-sent toast before typing codes.
        awaitMain { toast() == str(R.string.yt_auth_signin_code_sent) }
        type(mob, R.id.mCodeTv to "1")
        click(v(R.id.btn_login, mob))
        // A wrong code is toasted with the server's text; the real one comes from
        // BackendStandIn.phoneCode.
        awaitMain { toast() == "Wrong verification code" }
        type(mob, R.id.mCodeTv to BackendStandIn.phoneCode("0911")!!)
        click(v(R.id.btn_login, mob))
        assertEquals("0911", signedIn())
    }

    @Test
    fun forgottenPasswordIsResetAndTheNewOneSignsIn() {
        // Creates the user "0911" by signing in once with a texted code.
        backend("/sendCode", "phone" to "0911")
        backend("/mobileLogin", "phone" to "0911", "code" to BackendStandIn.phoneCode("0911")!!)
        click(v(R.id.btn_account_login_btn))
        click(v(R.id.tv_forget, acc))
        val forget = top
        type(forget, R.id.mPhoneTv to "0911")
        click(v(R.id.tv_send_code, forget))
        awaitMain { BackendStandIn.phoneCode("0911") != null }
        type(forget, R.id.mCodeTv to BackendStandIn.phoneCode("0911")!!, R.id.ext_pass to "np", R.id.cs_confirm_pass to "np")
        click(v(R.id.btn_login, forget))
        // A successful reset toasts and removes the forgot page, leaving only the main panel.
        awaitMain { toast() == str(R.string.yt_auth_signin_reset_success) && root.childCount == 1 }
        // The phone number serves as the account name with the new password.
        type(acc, R.id.mAccountTv to "0911", R.id.ext_pass to "np")
        click(v(R.id.btn_login, acc))
        assertEquals("0911", signedIn())
    }

    @Test
    fun phoneFormsStopAtTheirFirstMissingOrUnequalFieldAndToastRefusals() {
        click(v(R.id.tv_send_code, mob))
        assertEquals(str(R.string.yt_auth_signin_hint_phone), toast())
        type(mob, R.id.mPhoneTv to "0911")
        click(v(R.id.btn_login, mob))
        assertEquals(str(R.string.yt_auth_signin_hint_code), toast())
        click(v(R.id.btn_account_login_btn))
        click(v(R.id.tv_forget, acc))
        val forget = top
        // Each pass presses reset, expects the hint for the first empty field, then fills that
        // field with its own id as text. ext_pass and cs_confirm_pass then hold different texts.
        for ((field, hint) in listOf(R.id.mPhoneTv to R.string.yt_auth_signin_hint_phone, R.id.mCodeTv to R.string.yt_auth_signin_hint_code,
            R.id.ext_pass to R.string.yt_auth_pwd_setting_input_pwd, R.id.cs_confirm_pass to R.string.yt_auth_str_comfirm_password_title)) {
            click(v(R.id.btn_login, forget))
            assertEquals(str(hint), toast())
            type(forget, field to "$field")
        }
        click(v(R.id.btn_login, forget))
        assertEquals(str(R.string.yt_auth_str_password_unequal_hint), toast())
        // Makes the confirmation equal to the password, so only the server's code check remains.
        type(forget, R.id.cs_confirm_pass to "${R.id.ext_pass}")
        click(v(R.id.btn_login, forget))
        awaitMain { toast() == "Wrong verification code" }
        // After the refusal the forgot page stays on top.
        assertSame(forget, top)
    }

    @Test
    fun otherLoginOffersTouristLoginAccountTabAndClose() {
        // The other-login link opens a page. Its back control, like btn_dialog, returns to a
        // single page.
        click(v(R.id.tv_other_login))
        click(v(R.id.play_page_back))
        awaitMain { root.childCount == 1 }
        click(v(R.id.tv_other_login))
        click(v(R.id.btn_dialog))
        awaitMain { root.childCount == 1 }
        // btn_dialog ends on the account tab.
        assertEquals(1, a.findViewById<ViewSwitcher>(R.id.mViewSwitcher).displayedChild)
        click(v(R.id.tv_other_login))
        click(v(R.id.btn_dialog_s))
        // btn_dialog_s signs in as a tourist, whose name starts with "guest".
        assertTrue(signedIn()!!.startsWith("guest"))
    }

    @Test
    fun withoutConsentEverySignInActionAsksOnceRefuseStopsAndAgreeContinues() {
        val box = v(R.id.checkbox) as CheckBox
        // Clicking the box clears consent; the box then stays unchecked through all refusals.
        click(box)
        type(acc, R.id.mAccountTv to "amy", R.id.ext_pass to "pw")
        type(mob, R.id.mPhoneTv to "0911", R.id.mCodeTv to "1")
        // Built while the main panel is on top, because v searches top. The register button is
        // looked up only after its page opens.
        val actions = listOf(v(R.id.btn_login, acc), v(R.id.btn_login, mob)) + listOf(R.id.tv_other_login,
            R.id.google_icon, R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon, R.id.tiktok_icon).map { v(it) }
        click(v(R.id.tv_register, acc))
        val register = v(R.id.cs_login)
        for (action in listOf(register) + actions) {
            click(action)
            val dialog = ShadowDialog.getLatestDialog()
            click(action)
            // A second click while the consent dialog is up must not open another.
            assertSame(dialog, ShadowDialog.getLatestDialog())
            click(v(R.id.tv_refuse, dialog.window!!.decorView))
            assertFalse(dialog.isShowing)
            // The register page is left again so the next actions are found on the main panel.
            if (action === register) click(v(R.id.cs_page_back))
        }
        assertFalse(box.isChecked)
        click(actions[2])
        // Agreeing ticks the box and sets isUserIdealAgree.
        click(v(R.id.tv_agree, ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue(box.isChecked && a.isUserIdealAgree)
        click(v(R.id.main_july_mobile_reg_rb))
        // After main_july_mobile_reg_rb is clicked, the tourist button asks for consent again. One
        // refusal stops it, and the following agreement lets the sign-in go through.
        for (answer in listOf(R.id.tv_refuse, R.id.tv_agree)) {
            click(v(R.id.btn_dialog_s))
            click(v(answer, ShadowDialog.getLatestDialog().window!!.decorView))
        }
        assertTrue(signedIn()!!.startsWith("guest"))
        // Across the whole test only one toast is shown.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun policyAndServiceLinksShowTheBackendsPagesAndBackReturns() {
        val panel = top
        val page = { on: View -> shadowOf(on.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl }
        // tv_policy and btn_tip both open the policy page; tv_server opens the service page. Back
        // returns to the same panel, visible again.
        for ((link, url) in listOf(R.id.tv_policy to "policy", R.id.btn_tip to "policy", R.id.tv_server to "service")) {
            click(v(link))
            assertEquals("http://localhost:18080/$url.html", page(top))
            a.onBackPressedDispatcher.onBackPressed()
            awaitMain { top === panel && panel.visibility == View.VISIBLE }
        }
        // Clearing consent makes the other-login link show the consent dialog, whose mUContainer
        // holds its own links.
        click(v(R.id.checkbox))
        click(v(R.id.tv_other_login))
        val dialog = ShadowDialog.getLatestDialog()
        val tips = dialog.findViewById<ViewGroup>(R.id.mUContainer)
        for ((link, url) in listOf(R.id.tv_policy to "policy", R.id.tv_server to "service")) {
            click(v(link, tips))
            // Each link adds a web page as the container's second child. The back key removes it
            // without closing the dialog.
            assertEquals("http://localhost:18080/$url.html", page(tips.getChildAt(1)))
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            awaitMain { tips.childCount == 1 }
        }
        assertTrue(dialog.isShowing)
        assertFalse(a.isFinishing)
    }
}
