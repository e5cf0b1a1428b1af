/*
 * Drives the payment panel from GameActivity through launch, channel list, vouchers, pay modes,
 * results returned to the game, and analytics. setUp starts BackendStandIn, resets the static
 * isPaid flag, and installs Fake on the shared configurator. It then reloads the game
 * configuration and records how many analytics events exist. start and open launch PaymentActivity
 * and wait for its channel list. pay presses the pay button and builds the page it launched, and
 * back returns that page's result. What reached the game is read from game.result.
 */
package com.melrovex.xinyuyou

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.example.game.server.BackendStandIn
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrovex.example.ExampleApp
import com.melrovex.example.GameActivity
import com.melrovex.xinyuyou.all_care.KKThreadProxy
import com.melrovex.xinyuyou.extra_utils.extra.ByAndroidPayingActivity
import com.melrovex.xinyuyou.extra_utils.trade.ui.PayWebViewActivityPanel
import com.melrovex.xinyuyou.extra_utils.trade.ui.widgets.PayWebView
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.memento.PresentPackActivity
import com.melrovex.xinyuyou.pay.PaymentActivity
import com.melrovex.xinyuyou.pay.pop.VouchersItem
import com.melrovex.xinyuyou.pay.proxy.PayListener
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.AuthUser
import com.melrovex.xinyuyou.pg.xin_models.deal_param.PayParam
import com.melrovex.xinyuyou.web.WebViewActivity
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class PayTest {

    // Answers one path with a fixed body, for answers the backend stand-in never gives.
    private object Fake : Interceptor {
        /**
         * null lets every request through. setUp resets it so an answer set by one test never
         * leaks into the next.
         */
        var answer: Pair<String, String>? = null
        override fun intercept(chain: Interceptor.Chain): Response {
            // Matches on the encoded path only, so "/pay" is answered whatever the query. Any
            // other path goes to the real chain.
            val (path, body) = answer?.takeIf { it.first == chain.request().url.encodedPath }
                ?: return chain.proceed(chain.request())
            return Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body.toResponseBody()).build()
        }
    }

    private lateinit var game: GameActivity
    /**
     * Number of analytics events present when setUp ended. logged drops those, so each test sees
     * only its own.
     */
    private var from = 0
    /**
     * Used below as pairs of event name and nullable Bundle of parameters.
     */
    private val logged get() = FirebaseAnalytics.getInstance(game).events.drop(from)
    private val events get() = logged.map { it.first }

    @Before
    fun setUp() {
        BackendStandIn.start()
        // isPaid is static and some tests set it to true. Resetting it keeps a paid state from
        // reaching the next test.
        ByAndroidPayingActivity.isPaid = false
        Fake.answer = null
        // The configurator outlives each test, so Fake is added only when absent, never twice.
        if (Fake !in XinYuYou.getConfigurator().interceptors) XinYuYou.getConfigurator().withInterceptors(Fake)
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // Clearing gameBackground and calling getGameApi again forces a fresh configuration fetch.
        // The wait below holds tests back until it has arrived.
        XinYuYou.getConfigurator().gameBackground = null
        KKThreadProxy.getGameApi(game)
        awaitMain { XinYuYou.getConfigurator().gameBackground != null }
        // Taken after the configuration load so events logged during setup are excluded from
        // logged.
        from = FirebaseAnalytics.getInstance(game).events.size
    }

    @After
    fun tearDown() = BackendStandIn.stop()

    // Started activities are recorded for the whole app: forget those of earlier steps.
    private fun drain() = shadowOf(game).run { while (nextStartedActivity != null || nextStartedActivityForResult != null) Unit }

    private fun start(money: String? = null): ActivityController<PaymentActivity> {
        // Clears earlier launches so nextStartedActivity below is the payment screen just
        // requested.
        drain()
        if (money == null) game.window.decorView.findViewWithTag<View>("pay").performClick()
        else XinYuYou.onPaying().onPlayingParam(object : PayListener {
            override fun success(json: String) {}
            override fun error() {}
        }).setMoney(money).setInfo("Gems").toPay(game)
        return Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    private fun open(money: String? = null, channel: Int = 0): PaymentActivity = start(money).get().also {
        awaitMain { it.list().count > 0 }
        if (channel > 0) it.list().performItemClick(null, channel, 0)
    }

    private fun PaymentActivity.list() = findViewById<ListView>(R.id.mListView)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun toast(action: () -> Unit): String {
        // Reset first so the toast read afterwards can only come from action.
        ShadowToast.reset()
        action()
        awaitMain { ShadowToast.getLatestToast() != null }
        return (ShadowToast.getLatestToast().view as TextView).text.toString()
    }

    // Presses pay and returns the page it launched, built and started.
    private fun pay(p: PaymentActivity): Activity {
        // Clears earlier launches so the peeked intent belongs to this press.
        drain()
        p.click(R.id.pay_btn)
        // Peeks rather than pops because back() later takes the same intent with
        // nextStartedActivityForResult.
        awaitMain { shadowOf(p).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(p).peekNextStartedActivityForResult().intent
        // The class comes from the intent's component, so one helper builds the web page, the
        // native page, or any other launched page.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    // Hands the launched page's result back to the payment screen.
    private fun back(p: PaymentActivity, page: Activity) = shadowOf(p).receiveResult(
        shadowOf(p).nextStartedActivityForResult.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent
    )

    private fun vouchers(p: PaymentActivity): ListView {
        p.click(R.id.mVouchersDropPop)
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.mListView)
        // Waits until the dialog lists vouchers or has closed itself, which happens when there are
        // none to show.
        awaitMain { list.count > 0 || !ShadowDialog.getLatestDialog().isShowing }
        return list
    }

    private fun ListView.pick(i: Int) = performItemClick(null, i, 0).also { awaitMain { true } }

    /**
     * Each row's item must be a VouchersItem; its name is the text the tests compare.
     */
    private fun ListView.names() = (0 until count).map { (adapter.getItem(it) as VouchersItem).name }

    @Test
    fun payButtonOpensThePanelWithTheGameOrderAndLeavingItEndsThePayment() {
        val controller = start()
        // The order reaches the panel as the serialized "mParam" extra. The game's order holds
        // 9.99, "100 Gems" and "$".
        val param = controller.get().intent.getSerializableExtra("mParam") as PayParam
        assertEquals(listOf("9.99", "100 Gems", "$"), listOf(param.money, param.info, param.ext))
        // Tapping the area outside the panel finishes it. Destroying it must clear the stored
        // iPayListener.
        controller.get().click(R.id.mPayingZone)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        assertNull(XinYuYou.onPaying().iPayListener)
        val other = start().get()
        other.onBackPressedDispatcher.onBackPressed()
        assertTrue(other.isFinishing)
    }

    @Test
    fun panelShowsTheOrderAndCompanyAndListsTheChannelsWithTheFirstChosen() {
        val p = open()
        val order = p.findViewById<TextView>(R.id.pay_order_tv).text as Spanned
        // Exactly one StyleSpan is expected, and it covers only the amount.
        val bold = order.getSpans(0, order.length, StyleSpan::class.java).single()
        assertEquals("100 Gems\t$9.99", order.toString())
        assertEquals(Typeface.BOLD to "9.99", bold.style to order.substring(order.getSpanStart(bold), order.getSpanEnd(bold)))
        assertEquals("Game 10001 stand-in backend", p.text(R.id.tabMode))
        val rows = (0 until p.list().count).map { p.list().adapter.getView(it, null, p.list()) }
        assertEquals(listOf("gopay", "alipay", "yxpay", "custom", "card", "zfypay", "miniprogram", "heepay"), rows.map { it.findViewById<TextView>(R.id.title).text })
        // Only the first channel row is selected when the list first shows.
        assertEquals(listOf(true) + List(7) { false }, rows.map { it.findViewById<View>(R.id.cb_pay_check).isSelected })
        val icons = rows.map { shadowOf(it.findViewById<ImageView>(R.id.img7).drawable)?.createdFromResId }
        assertEquals(R.drawable.yt_auth_google_icon, icons[0])
        // The Google icon appears on the gopay row and on no other row.
        assertTrue(icons.drop(1).none { it == R.drawable.yt_auth_google_icon })
    }

    @Test
    fun channelListShowsTheErrorThenOnRetryTheEmptyStateAndPayAsksForAChannel() {
        // With the backend stopped, the channel list shows the error text and a visible retry
        // button.
        BackendStandIn.stop()
        val p = start().get()
        val retry = p.findViewById<View>(R.id.yt_auth_state_retry)
        awaitMain { retry.visibility == View.VISIBLE }
        assertEquals(p.getString(R.string.yt_auth_state_error), p.text(R.id.yt_auth_state_text))
        BackendStandIn.start()
        // After restarting, the channel request is answered with an empty list. The retry then
        // shows the empty state and hides the retry button.
        Fake.answer = "/payments" to """{"code":200,"msg":"ok","data":{"list":[]}}"""
        retry.performClick()
        awaitMain { p.text(R.id.yt_auth_state_text) == p.getString(R.string.yt_auth_state_empty) }
        assertEquals(View.GONE, retry.visibility)
        // Paying with no channel in the list only toasts the choose-a-channel hint.
        assertEquals(p.getString(R.string.yt_auth_str_choose_pay), toast { p.click(R.id.pay_btn) })
    }

    @Test
    fun chosenVoucherLowersTheRealPayAndGoesWithThePayment() {
        // Set so the native page launched for alipay reports a successful payment back to the
        // panel.
        ByAndroidPayingActivity.isPaid = true
        val p = open(channel = 1)
        val list = vouchers(p)
        // For 9.99 both vouchers qualify, followed by the "No voucher" row.
        assertEquals(listOf("1 off", "5 off", "No voucher"), list.names())
        list.pick(0)
        assertEquals("1 off", p.text(R.id.mVouchersDropPop))
        // Picking "1 off" gives 9.99 − 1 = 8.99, which is also sent in the page's "mJson" extra.
        assertEquals("To pay $8.99", p.text(R.id.mRealPayTxt))
        val page = pay(p)
        assertTrue(page.intent.getStringExtra("mJson")!!.contains("8.99"))
        back(p, page)
        assertTrue(game.result.text.contains("\"vouchersId\":\"v1\""))
    }

    @Test
    fun voucherListKeepsThoseBelowTheAmountAndZeroOnesWhichCannotBePicked() {
        // For an amount of 5 the "5 off" voucher is not listed: only vouchers below the amount are
        // kept.
        val p = open("5")
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.mVouchers).visibility)
        val list = vouchers(p)
        assertEquals(listOf("1 off", "No voucher"), list.names())
        // Picking the "No voucher" row selects nothing and leaves the dialog open.
        list.pick(1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        list.pick(0)
        assertEquals("1 off", p.text(R.id.mVouchersDropPop))
        // Picking the already chosen voucher again clears it, leaving the drop-down text empty.
        vouchers(p).pick(0)
        assertEquals("", p.text(R.id.mVouchersDropPop))
        // Choosing the channel at position 2 hides the voucher section.
        p.list().performItemClick(null, 2, 0)
        awaitMain { p.findViewById<View>(R.id.mVouchers).visibility == View.GONE }
        val cents = open("1.1")
        vouchers(cents).pick(0)
        // 1.1 − 1 shows as 0.1.
        assertEquals("To pay $0.1", cents.text(R.id.mRealPayTxt))
        val one = open("1")
        // With an amount of 1, no voucher lies below it, so the dialog shows the no-vouchers text.
        vouchers(one)
        val pop = ShadowDialog.getLatestDialog()
        awaitMain { pop.findViewById<TextView>(R.id.yt_auth_state_text).text == one.getString(R.string.yt_auth_no_vouchers) }
    }

    @Test
    fun paidNativeOrderReachesTheGameAsSuccess() {
        ByAndroidPayingActivity.isPaid = true
        // Channel position 1 is alipay. Its payType goes out in "mJson" and comes back in the
        // result.
        val p = open(channel = 1)
        val page = pay(p)
        assertTrue(page.intent.getStringExtra("mJson")!!.contains("\"payType\":\"alipay\""))
        back(p, page)
        assertTrue(game.result.text.contains("\"payType\":\"alipay\""))
        assertTrue(p.isFinishing)
        // A paid order also logs a "purchase" analytics event.
        assertTrue("purchase" in events)
    }

    @Test
    fun payModesOpenTheirPagesAndReportTheirResults() {
        var p = open()
        val web = pay(p)
        // The default gopay channel opens a page that holds a PayWebView. It loads "mUrl" with
        // "mReferer" as the Referer header.
        val view = web.findViewById<View>(R.id.web_container).let { (it as ViewGroup).getChildAt(0) as PayWebView }
        assertEquals(web.intent.getStringExtra("mUrl"), shadowOf(view).lastLoadedUrl)
        assertEquals(mapOf("Referer" to web.intent.getStringExtra("mReferer")), shadowOf(view).lastAdditionalHttpHeaders)
        web.click(R.id.img_web_view_back)
        back(p, web)
        assertTrue(p.isFinishing)
        // Leaving the web page by its back button ends the panel and leaves the game result empty.
        assertEquals("", game.result.text)

        // isPaid is false after setUp, so closing the native page for alipay reports "pay error"
        // and logs no purchase.
        val closed = pay(open(channel = 1).also { p = it })
        closed.click(R.id.mPayingClose)
        back(p, closed)
        assertEquals("pay error", game.result.text)
        assertFalse("purchase" in events)

        p = open(channel = 3)
        // Channel position 3 is "custom"; its page URL carries the conversion path.
        assertTrue(pay(p).intent.getStringExtra("mUrl")!!.contains("/conversion?/conversion.html"))

        // A "browser" answer with no app able to open the URL toasts the URL error hint and hides
        // the overlay.
        Fake.answer = "/pay" to """{"code":200,"msg":"ok","data":{"mode":"browser","url":"https://pay.example/o1"}}"""
        p = open()
        assertEquals(p.getString(R.string.yt_auth_str_url_error_and_retry_hint), toast { p.click(R.id.pay_btn) })
        assertEquals(View.GONE, p.findViewById<View>(R.id.mPayDialog).visibility)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "B" } }
        // Once an activity resolves the URL, the same answer opens it with an ACTION_VIEW intent.
        shadowOf(p.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.example/o1")), browser)
        drain()
        p.click(R.id.pay_btn)
        awaitMain { shadowOf(p).peekNextStartedActivity() != null }
        assertEquals("https://pay.example/o1", shadowOf(p).nextStartedActivity.dataString)
        assertEquals(View.GONE, p.findViewById<View>(R.id.mPayDialog).visibility)
        Fake.answer = "/pay" to """{"code":200,"msg":"ok","data":{"mode":"later"}}"""
        p.click(R.id.pay_btn)
        // The overlay shows at once on the click, before the answer arrives. A "later" answer then
        // hides it and keeps the panel open.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.mPayDialog).visibility)
        awaitMain { p.findViewById<View>(R.id.mPayDialog).visibility == View.GONE }
        assertFalse(p.isFinishing)
    }

    @Test
    fun networkFailureOnPayToastsAndHidesTheOverlay() {
        val p = open()
        // Stopped after the channel list loaded, so only the pay request fails.
        BackendStandIn.stop()
        // The overlay is checked inside the action, while the request is still pending.
        val msg = toast { p.click(R.id.pay_btn); assertEquals(View.VISIBLE, p.findViewById<View>(R.id.mPayDialog).visibility) }
        assertEquals(p.getString(R.string.yt_auth_str_network_connection_exception), msg)
        assertEquals(View.GONE, p.findViewById<View>(R.id.mPayDialog).visibility)
    }

    @Test
    fun refusedOrUnreadablePayAnswers() {
        // A non-200 code toasts the server's own message and hides the overlay.
        Fake.answer = "/pay" to """{"code":400,"msg":"Order refused","data":null}"""
        val p = open()
        assertEquals("Order refused", toast { p.click(R.id.pay_btn) })
        assertEquals(View.GONE, p.findViewById<View>(R.id.mPayDialog).visibility)
        // Data that is not JSON toasts the data exception text, sends "pay error" to the game, and
        // finishes the panel.
        Fake.answer = "/pay" to """{"code":200,"msg":"ok","data":"not json"}"""
        assertEquals(p.getString(R.string.yt_auth_data_exception), toast { p.click(R.id.pay_btn) })
        assertEquals("pay error", game.result.text)
        assertTrue(p.isFinishing)
    }

    @Test
    fun contactAndTipLinksOpenTheServiceCentreAndTheTerms() {
        // Signs in as a tourist first; the contact and tip links are checked while a user is
        // stored.
        post("/tourist").asyncObj(ModulesClazz(AuthUser::class.java)) { success { AuthInfo.saveLogInUser(it) } }
        awaitMain { !AuthInfo.isLoginOut() }
        val p = open()
        p.click(R.id.mContactSever)
        val centre = shadowOf(p).nextStartedActivity
        // Contact opens PresentPackActivity at page index 2.
        assertEquals(PresentPackActivity::class.java.name to 2, centre.component!!.className to centre.getIntExtra("mPageIndex", 0))
        p.click(R.id.july_pay_tip)
        // The tip link opens WebViewActivity titled with the service terms and loading
        // XinYuYouPath.serviceIdeal().
        val terms = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(p).nextStartedActivity).setup().get()
        assertEquals(p.getString(R.string.yt_auth_str_service_terms), terms.text(R.id.mWebTitle))
        assertEquals(XinYuYouPath.serviceIdeal(), shadowOf(terms.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        XinYuYou.userEvent().userClear(game)
    }

    @Test
    fun openingThePanelAndAPaidOrderAreReported() {
        val p = open(channel = 2)
        // Opening the panel logs exactly one event, click_purchase_dialog, whose value is the
        // amount as a string.
        val (name, params) = logged.single()
        assertEquals("click_purchase_dialog" to "9.99", name to params!!.getString("value"))
        // Paying through yxpay launches no page: the result reaches the game and "purchase" is
        // logged directly.
        p.click(R.id.pay_btn)
        awaitMain { "purchase" in events }
        assertTrue(game.result.text.contains("\"payType\":\"yxpay\""))
        val bundle = logged.last().second!!
        // The purchase event carries the amount as a double and the channel name as content_type.
        assertEquals(9.99 to "yxpay", bundle.getDouble("value") to bundle.getString("content_type"))
    }
}
