/*
 * Robolectric tests that drive the SDK's UI and tracking pieces through real activities and views,
 * with BackendStandIn started before each test and stopped after it. They cover multi-type list
 * adapters and their providers, the picture-slot panel, the font views and icon text, the sign-in
 * backdrop, the Coil image loader, the web view activity and its clients, the request field
 * encoding, and Adjust and Firebase tracking. Shared helpers build a header list, open a fresh
 * WebViewActivity, and make attribute sets, web requests and interface proxies. The getters keel,
 * page, tracked and logged are evaluated again on every access, so each assertion sees current
 * state.
 */
package com.melrovex.xinyuyou

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.*
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.decode.ImageDecoderDecoder
import coil.decode.VideoFrameDecoder
import com.adjust.sdk.*
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.example.game.server.BackendStandIn
import com.example.game.server.StandInProtocol
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrovex.example.ExampleApp
import com.melrovex.example.GameActivity
import com.melrovex.xinyuyou.certify.AuthActivity
import com.melrovex.xinyuyou.extra_utils.analytics.*
import com.melrovex.xinyuyou.extra_utils.view_poss.ChargeFragmentFooterViewPanel
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pay.PaymentActivity
import com.melrovex.xinyuyou.pg.list_views.ls.XinYuYouViewHolder
import com.melrovex.xinyuyou.pg.list_views.multi.*
import com.melrovex.xinyuyou.pg.list_views.multi.basic.XinYuYouItemProvider
import com.melrovex.xinyuyou.pg.utils.callback.CallbackManager
import com.melrovex.xinyuyou.pg.utils.netUrlNor
import com.melrovex.xinyuyou.pg.views.XinYuYouIconText
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView
import com.melrovex.xinyuyou.pg.views.fontview.FontUtils
import com.melrovex.xinyuyou.pg.views.fontview.view.*
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.pg.xin_models.GameConfigHolder
import com.melrovex.xinyuyou.web.WebViewActivity
import com.melrovex.xinyuyou.web.widget.KKWebView
import com.melrovex.xinyuyou.web.widget.WebViewJsTalking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.net.URL

/**
 * List entry whose itemType picks the provider that binds it; name is what the providers print and
 * log.
 */
class Item(override val itemType: Int, val name: String) : XinYuYouMultiItemEntity

/**
 * Provider for one view type that writes tag plus item name into the row text and appends every
 * click to the shared log, so tests can see which provider handled a row.
 */
class Prov(override val itemViewType: Int, val tag: String, val log: MutableList<String>) : XinYuYouItemProvider<Item, XinYuYouViewHolder>() {
    override val layoutId = R.layout.yt_auth_chanel_charge_fragment_money_type_albun
    /**
     * Registers mDelete as a child click target; without it, taps on that view never reach
     * onChildClick.
     */
    init { addChildClickViewIds(R.id.mDelete) }
    /**
     * Provider "c" bound to item "z" shows "cz".
     */
    override fun convert(helper: BaseViewHolder, item: Item) { helper.setText(R.id.my_send_issue_pic, tag + item.name) }
    override fun onClick(helper: BaseViewHolder, view: View, data: Item, position: Int) { log += "$tag ${data.name} $position" }
    override fun onChildClick(helper: BaseViewHolder, view: View, data: Item, position: Int) { log += "child ${data.name} $position" }
}

/**
 * Runs under ExampleApp so the SDK is initialised before each activity is built.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ComponentSdkTest {
    private lateinit var act: AppCompatActivity
    private val keel get() = XinYuYou.getConfigurator()
    private val page get() = XinYuYouPath.serviceIdeal()
    private val tracked get() = Adjust.getTrackedEvents()
    private val logged get() = FirebaseAnalytics.getInstance(act).events

    @Before
    fun start() {
        // Started before the activity is built, so anything the activity requests at startup can
        // reach it.
        BackendStandIn.start()
        act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun stop() = BackendStandIn.stop()

    /**
     * Three providers cover two types, and "a" and "c" share type 1; the tests expect "c" to bind
     * type 1 rows. A header sits at adapter position 0, so data index n is adapter position n + 1,
     * while the log records data indexes. With wide set, an adapter-level click listener is
     * installed as well.
     */
    private fun list(wide: Boolean, vararg items: Item): Pair<RecyclerView, List<String>> {
        val log = mutableListOf<String>()
        val ps = listOf(Prov(1, "a", log), Prov(2, "b", log), Prov(1, "c", log))
        val adapter = object : XinYuYouMultiAdapter<Item, Prov>(object : XinYuYouMultiProviders<Item, Prov> {
            override fun listItemProvider() = ps
        }, items.toMutableList()) {}
        adapter.addHeaderView(TextView(act))
        if (wide) adapter.setOnItemClickListener { _, _, p -> log += "wide $p" }
        val rv = RecyclerView(act).apply { layoutManager = LinearLayoutManager(act); this.adapter = adapter }
        act.setContentView(rv)
        // Waits until the header and every item row are attached as children.
        awaitMain { rv.childCount > items.size }
        return rv to log
    }

    /**
     * p is an adapter position, so it counts the header.
     */
    private fun RecyclerView.at(p: Int) = findViewHolderForAdapterPosition(p)!!.itemView

    /**
     * Tapping adapter position 3 (item z, data index 2) logs "c z 2". The delete view in position
     * 2 logs "child y 1", which shows that header-adjusted positions reach the providers.
     */
    @Test
    fun multiListBindsByTypeAndClicksReachProviderWithDataPosition() {
        val (rv, log) = list(false, Item(1, "x"), Item(2, "y"), Item(1, "z"))
        assertEquals("cx", rv.at(1).findViewById<TextView>(R.id.my_send_issue_pic).text)
        assertEquals("by", rv.at(2).findViewById<TextView>(R.id.my_send_issue_pic).text)
        rv.at(3).performClick()
        rv.at(2).findViewById<View>(R.id.mDelete).performClick()
        assertEquals(listOf("c z 2", "child y 1"), log)
    }

    /**
     * With an adapter listener set, a tap on the row logs only "wide 0", not the provider's
     * onClick. Creating a holder for type 3, which no provider declares, throws
     * IllegalStateException.
     */
    @Test
    fun listTypeWithoutProviderFailsAndAdapterListenerWins() {
        val (rv, log) = list(true, Item(2, "y"))
        rv.at(1).performClick()
        assertEquals(listOf("wide 0"), log)
        assertThrows(IllegalStateException::class.java) { rv.adapter!!.onCreateViewHolder(rv, 3) }
    }

    /**
     * The footer panel is added to a bare FrameLayout. It shows 20 slots whose picture views start
     * GONE, keeps 20 slots after clear, and leaves the root empty once removed.
     */
    @Test
    fun pictureSlotsUseQuickAdapterAndClear() {
        val root = FrameLayout(act).also { act.setContentView(it) }
        val panel = ChargeFragmentFooterViewPanel(act, root)
        panel.addToParent(null as ViewPanelView?)
        val rv = root.findViewById<RecyclerView>(R.id.mImageLs)
        awaitMain { rv.childCount > 0 }
        assertEquals(20, rv.adapter!!.itemCount)
        assertEquals(View.GONE, rv.getChildAt(0).findViewById<View>(R.id.mPic).visibility)
        panel.clear()
        assertEquals(20, rv.adapter!!.itemCount)
        panel.removeFromParent()
        assertEquals(0, root.childCount)
    }

    /**
     * Builds an AttributeSet from attribute id and string value pairs.
     */
    private fun attrs(vararg a: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { a.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * The Canvas subclass records the paint's stroke width at the moment drawText runs. Each font
     * view must stroke at 0.6 while drawing and be back to 0 afterwards. replaceFont then reaches
     * the children of the sign-in RadioGroup.
     */
    @Test
    fun fontViewsDrawThroughTheirAttributesAndTakeTheGivenTypeface() {
        val a = attrs(R.attr.text_add_bold to "true", R.attr.fontScale to "1")
        for (v in listOf(FontTextView(act, a), FontButton(act, a), FontRadioButton(act, a), FontIconText(act, a))) {
            var stroke = -1f
            v.text = "字"
            v.measure(0, 0)
            v.layout(0, 0, 80, 40)
            v.draw(object : Canvas(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)) {
                override fun drawText(t: CharSequence, s: Int, e: Int, x: Float, y: Float, p: Paint) { stroke = v.paint.strokeWidth }
            })
            assertEquals(0.6f, stroke, 0f)
            assertEquals(0f, v.paint.strokeWidth, 0f)
        }
        val login = Robolectric.buildActivity(AuthActivity::class.java).setup().get().findViewById<RadioGroup>(R.id.cs_login)
        FontUtils.getInstance().replaceFont(login, Typeface.MONOSPACE)
        assertEquals(Typeface.MONOSPACE, (login.getChildAt(1) as TextView).typeface)
    }

    @Test
    fun fontScaleStrokesOnlyWhileDrawingAndBoldFollowsItsAttribute() {
        for ((scale, width) in listOf("0" to 0f, "1" to 0.6f, "5" to 1.4f)) {
            val impl = FontViewProxyImpl()
            impl.onInit(act, TextView(act), attrs(R.attr.fontScale to scale, R.attr.text_add_bold to "${scale == "1"}"))
            var bold: Boolean? = null
            val paint = object : Paint() { override fun setFakeBoldText(b: Boolean) { bold = b } }
            var seen = -1f
            // The lambda stands in for the real draw, so seen holds the width that is in effect
            // during drawing.
            impl.onDraw(Canvas(), paint) { seen = paint.strokeWidth }
            assertEquals(width, seen, 0f)
            assertEquals(0f, paint.strokeWidth, 0f)
            assertEquals(scale == "1", bold)
        }
        val sdk = Build.VERSION.SDK_INT
        val plain = TextView(act).apply { typeface = Typeface.SERIF }
        // SDK_INT is forced to 25 only for this one onInit and restored in finally, so a failure
        // cannot leak the value into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try { FontViewProxyImpl().onInit(act, plain, attrs()) } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        assertEquals(Typeface.SERIF, plain.typeface)
    }

    /**
     * The drawable is scaled so its shorter side equals jw_text_icon_size. The square end icon
     * becomes 30x30, and a 40x20 top drawable scales its 20 side to 30, giving 60x30. The given
     * color is applied as a red SRC_IN filter, setting the top drawable leaves the end drawable
     * instance untouched, and with no color attribute no filter is set.
     */
    @Test
    fun iconTextSizesByShorterSideTintsAndKeepsOtherSides() {
        val v = XinYuYouIconText(act, attrs(R.attr.jw_text_icon_size to "30px", R.attr.jw_text_icon_color to "#ff0000",
            android.R.attr.drawableEnd to "@drawable/yt_auth_center_ic_bag"))
        val tint = PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
        val end = v.compoundDrawablesRelative[2]
        assertEquals(Rect(0, 0, 30, 30), end.bounds)
        assertEquals(tint, end.colorFilter)
        v.setDrawableTop(GradientDrawable().apply { setSize(40, 20) })
        assertEquals(Rect(0, 0, 60, 30), v.compoundDrawablesRelative[1].bounds)
        assertEquals(tint, v.compoundDrawablesRelative[1].colorFilter)
        assertSame(end, v.compoundDrawablesRelative[2])
        val plain = XinYuYouIconText(act, attrs(android.R.attr.drawableStart to "@drawable/yt_auth_center_ic_bag"))
        assertNull(plain.compoundDrawablesRelative[0].colorFilter)
    }

    /**
     * The CallbackManager fired set is cleared through reflection so its callbacks can fire again.
     * Config, game API URL and server are all cleared, so the first AuthActivity stays on its
     * loading icon. After a restart, building a second AuthActivity lets the first one get its
     * background and hide the icon.
     */
    @Test
    fun signInBackdropLoadsUntilConfigThenShowsStandInPicture() {
        (CallbackManager::class.java.getDeclaredField("mFired").apply { isAccessible = true }
            .get(CallbackManager.getInstance()) as MutableSet<*>).clear()
        GameConfigHolder.instance.config = null
        keel.setGameApiUrl(null)
        BackendStandIn.stop()
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        val icon = auth.findViewById<View>(R.id.mLoadingIcon)
        assertEquals(View.VISIBLE, icon.visibility)
        BackendStandIn.start()
        Robolectric.buildActivity(AuthActivity::class.java).setup()
        awaitMain { auth.findViewById<ImageView>(R.id.mBgImageView).drawable != null }
        assertEquals(View.GONE, icon.visibility)
    }

    /**
     * The decoder list sits behind an internal Kotlin getter, so it is read through its mangled
     * name by reflection; both GIF and video decoders must be present. The image is loaded from
     * the server's /test.png.
     */
    @Test
    fun appImageLoaderHasGifAndVideoDecodersAndLoadsStandInPicture() {
        fun Any.get(m: String) = javaClass.getMethod(m).invoke(this)!!
        val decoders = XinYuYou.newImageLoader(act.application).get("getComponentRegistry").get("getDecoders\$coil_base_release") as List<*>
        assertTrue(decoders.any { it is ImageDecoderDecoder } && decoders.any { it is VideoFrameDecoder })
        val iv = ImageView(act)
        act.setContentView(iv, FrameLayout.LayoutParams(40, 40))
        iv.netUrlNor(keel.serverUrl + "/test.png")
        awaitMain { iv.drawable != null }
    }

    /**
     * Starts the terms page through WebViewActivity.entry, then builds the activity from the
     * intent that call started.
     */
    private fun webActivity(): Pair<WebViewActivity, KKWebView> {
        WebViewActivity.entry(act, "Terms", null, page)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        return web to web.findViewById(R.id.mWebView)
    }

    /**
     * Checks that the page was loaded, that mixed content is never allowed, that the page text
     * contains "Terms of service" and that the JS bridge is registered under
     * KKWebView.androidObject. A back key on the web view then finishes the activity.
     */
    @Test
    fun webViewActivityShowsStandInPageAndBackFinishes() {
        val (a, web) = webActivity()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        assertTrue(URL(page).readText().contains("Terms of service"))
        assertTrue(shadowOf(web).getJavascriptInterface(KKWebView.androidObject) is WebViewJsTalking)
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    /**
     * The policy link opens the policy page in a panel inside AuthActivity. The panel's back
     * button removes its web view but leaves the activity running.
     */
    @Test
    fun userDealPanelShowsPolicyAndItsBackClosesOnlyThePanel() {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        auth.findViewById<View>(R.id.tv_policy).performClick()
        assertEquals(XinYuYouPath.policyIdeal(), shadowOf(auth.findViewById<KKWebView>(R.id.mWebView)).lastLoadedUrl)
        auth.findViewById<View>(R.id.cs_page_back).performClick()
        assertNull(auth.findViewById(R.id.mWebView))
        assertFalse(auth.isFinishing)
    }

    /**
     * Minimal main-frame GET request that carries only a URL, for calling shouldOverrideUrlLoading
     * directly.
     */
    private fun req(u: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Dynamic proxy for interface c whose every method returns f of the call arguments, with an
     * empty array when there are none.
     */
    private fun proxy(c: Class<*>, f: (Array<Any?>) -> Any?) =
        Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { _, _, a -> f(a ?: arrayOf()) }

    /**
     * A market: link is consumed and started as an activity with that URI. A policy link loads in
     * the same web view, and an .apk download starts an ACTION_VIEW intent. A URL containing
     * pay_success sets result code 55 and finishes the activity.
     */
    @Test
    fun linksPaySuccessDownloadsAndFileChoosersAreHandedOn() {
        val (a, web) = webActivity()
        val client = shadowOf(web).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web, req("market://details?id=game")))
        assertEquals(Uri.parse("market://details?id=game"), shadowOf(a).nextStartedActivity.data)
        client.shouldOverrideUrlLoading(web, req(XinYuYouPath.policyIdeal()))
        assertEquals(XinYuYouPath.policyIdeal(), shadowOf(web).lastLoadedUrl)
        shadowOf(web).downloadListener.onDownloadStart("$page.apk", "", "", "", 1)
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // Every method of this Statics proxy returns the data URI of its second argument as a
        // one-element array; for the file chooser result parse that argument is the result Intent.
        val statics = proxy(WebViewFactoryProvider.Statics::class.java) { (it[1] as Intent).data?.let { u -> arrayOf(u) } }
        val provider = WebViewFactory::class.java.getDeclaredField("sProviderInstance").apply { isAccessible = true }
        // The framework web view factory is replaced by a proxy that hands out the Statics above,
        // so parsing the chooser result needs no real WebView provider. It is reset to null after
        // the loop.
        provider.set(null, proxy(WebViewFactoryProvider::class.java) { statics })
        // Run twice so that a second chooser request is also answered with its own URI.
        for (n in 1..2) {
            var got: Array<Uri>? = null
            shadowOf(web).webChromeClient.onShowFileChooser(web, { got = it }, params)
            val sent = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://f/$n")))
            assertEquals(Uri.parse("content://f/$n"), got?.single())
        }
        provider.set(null, null)
        assertTrue(client.shouldOverrideUrlLoading(web, req(page.replace("service", "pay_success"))))
        assertEquals(55, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    /**
     * Encodes one request the way the SDK does and checks the shape of the result: exactly three
     * fields, each key being the gameId, then 2 to 8 letters or digits, then a digit from 0 to 7.
     * StandInProtocol then reads the fields back with the game id and key.
     */
    private fun read(action: String, user: String): Map<String, String> {
        val fields = keel.gameParamDecrypt!!.onEncrypt(action, mapOf("user" to user)).also { System.gc() }.mapValues { "${it.value}" }
        assertEquals(3, fields.size)
        fields.keys.forEach { assertTrue(it, Regex(keel.gameId + "[A-Za-z0-9]{2,8}[0-7]").matches(it)) }
        return StandInProtocol.params(fields, action, keel.gameId, keel.gameKey)
    }

    /**
     * A real /register post must come back with the user echoed in the raw JSON, and an encoded
     * /register must decode to its user.
     */
    @Test
    fun sdkRequestsCarryTheThreeFieldsTheStandInReadsBack() {
        var raw: String? = null
        post("/register").addParams(mapOf("user" to "proto", "pass" to "pw1234", "verify" to "pw1234"))
            .asyncJsonString { successRaw(it) { r -> raw = r } }
        awaitMain { raw != null }
        assertTrue(raw!!.contains("\"user\":\"proto\""))
        assertEquals("u1", read("/register", "u1")["user"])
    }

    /**
     * Forty encoded logins must each decode to their own user, and the decoded rand values must
     * include both even and odd numbers.
     */
    @Test
    fun keysHideTheirTagAndBothSortOrdersSign() {
        val parities = (1..40).map { n ->
            val p = read("/login", "u$n")
            assertEquals("u$n", p["user"])
            p.getValue("rand").toInt() % 2
        }
        assertEquals(setOf(0, 1), parities.toSet())
    }

    /**
     * App startup must already have set the Adjust app token and recorded first_open in both
     * Firebase and Adjust. Once a token is registered for click_purchase_dialog, opening
     * PaymentActivity from the game's pay button tracks it with money_value "9.99_USD".
     */
    @Test
    fun initConfiguresAdjustAndPayDialogIsTrackedWithTheGameToken() {
        assertEquals("xinyuyouadjust", Adjust.getConfig().appToken)
        assertTrue(logged.any { it.first == "first_open" })
        assertTrue(tracked.any { it.eventToken == ExampleApp.ADJUST_TOKENS["first_open"] })
        AnalyticsEventUtil.getInstance().addAdjustGameAppEventList(listOf(AdjustTokenBean("click_purchase_dialog", "tok")))
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        game.window.decorView.findViewWithTag<View>("pay").performClick()
        Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        assertEquals("tok", tracked.last().eventToken)
        assertEquals("9.99_USD", tracked.last().callbackParameters["money_value"])
        assertEquals("click_purchase_dialog", logged.last().first)
    }

    /**
     * The KKLibUtil singleton is reset so that inLogin runs before Adjust is set up; it tracks
     * nothing, even after onInit. onInit picks the production environment, and the debug flag
     * switches it to sandbox with WARN logging. Amounts "0" and "abc" and an empty pay dialog
     * record nothing anywhere. "9.99" is tracked with token p, order o3, revenue 9.99 in USD and
     * logged as purchase.
     */
    @Test
    fun eventsWaitForAdjustAndAmountRulesHold() {
        KKLibUtil::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val ev = AnalyticsEventUtil.getInstance()
        ev.addAdjustGameAppEventList(listOf(AdjustTokenBean("purchase", "p"), AdjustTokenBean("login", "l")))
        val n = tracked.size
        ev.inLogin()
        assertEquals(n, tracked.size)
        KKLibUtil.getInstance().onInit()
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.getConfig().environment)
        KKLibUtil.getInstance().setIsDebug(true).onInit()
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.getConfig().environment)
        assertEquals(LogLevel.WARN, Adjust.getConfig().logLevel)
        val m = logged.size
        ev.recharge("o1", "0", "gopay")
        ev.recharge("o2", "abc", "gopay")
        ev.clickPayDialog("")
        assertEquals(n, tracked.size)
        assertEquals(m, logged.size)
        ev.recharge("o3", "9.99", "gopay")
        with(tracked.last()) { assertEquals(listOf("p", "o3", 9.99, "USD"), listOf(eventToken, orderId, revenue, currency)) }
        assertEquals("purchase", logged.last().first)
    }
}
