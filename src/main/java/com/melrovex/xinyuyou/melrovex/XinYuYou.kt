/*
 * Sets up the SDK at startup. initvs runs from the Application's onCreate and prepares
 * preferences, the page listener, AutoSize screen adaptation and LitePal. init runs once and picks
 * the UI language from manifest metadata, styles toasts, starts several helper singletons and
 * configures the network layer through XinYuYouKeel. The four size helpers take the smaller or
 * larger side of the screen, or of the design resources, depending on gameScreenIsLandscape, and
 * both the startup AutoSize setup and its listener read them. attachBaseContext wraps a context in
 * LocalHelper's locale, and newImageLoader builds the Coil loader.
 */
package com.melrovex.xinyuyou.melrovex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build

import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.VideoFrameDecoder

import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.actor.ActorHolder
import com.melrovex.xinyuyou.all_care.KKThreadProxy
import com.melrovex.xinyuyou.certify.proxy.CertifyIntermediate
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.extra_utils.analytics.KKLibUtil
import com.melrovex.xinyuyou.extra_utils.third_auth.SevenPlayTwitterManager
import com.melrovex.xinyuyou.flyer.cracker.KXF
import com.melrovex.xinyuyou.listeners.HttpsInter
import com.melrovex.xinyuyou.listeners.PageListen
import com.melrovex.xinyuyou.pay.proxy.PaymentProxy
import com.melrovex.xinyuyou.pg.utils.LocalHelper
import com.melrovex.xinyuyou.pg.utils.PreferenceAid
import com.melrovex.xinyuyou.pg.views.toasty.Toasty
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouKeel
import com.melrovex.xinyuyou.renovate.VerReqProxy
import com.melrovex.xinyuyou.utils.GameParamDecrypt
import com.melrovex.xinyuyou.utils.crash.KKCrashUtils

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object XinYuYou {

    private var isInit = false

    @JvmStatic
    fun init() {
        // The flag is set before any of the work below, so a second call returns at once even if
        // an earlier call threw partway through.
        if (isInit) return
        isInit = true

        // Only metadata exactly equal to "en" selects English; any other value, or no "language"
        // entry at all (the nullable equals then returns false), falls back to the Chinese tag.
        if (MetaDataUtils.getMetaDataInApp("language").equals("en")) {
            LocalHelper.init(LocalHelper.englishTag())
        } else {
            LocalHelper.init(LocalHelper.chinaTag())

        }

        Toasty.Config.getInstance()
                .tintIcon(false) // optional (apply toast's icon tint as info, warning, success and error)
                .allowQueue(true) // optional (prevents several Toastys from queuing - default is true)
                .setRTL(true) // enable the support of right-to-left app
                .setInfoTextColor(R.color.yt_auth_white) // optional (apply textColor only for info toasties)
                .setInfoBgtColor(R.color.yt_auth_cs_line) // optional (apply background color only for info toasties)
                .apply() // required


        SevenPlayTwitterManager.getInstance().twitterInit()

        KKLibUtil.getInstance().onInit()
        AnalyticsEventUtil.getInstance().openFirst()

        EmojiManager.install(GoogleEmojiProvider())

        // 只记录请求行与响应状态，避免请求体中的凭据写入日志
        val interceptor = HttpLoggingInterceptor()
                .apply { level = HttpLoggingInterceptor.Level.BASIC }


        // configure() is called only after the interceptors, loading layout, waiting message and
        // GameParamDecrypt are all set, and before the game config request below.
        getConfigurator().withInterceptors(HttpsInter(), interceptor)
                .withLoadingLayoutId(R.layout.yt_auth_july_loader_layout)
                .withRequestWaitingMsgId(R.string.yt_auth_july_state_layout_no_data)
                .setGameParamDecrypt(GameParamDecrypt())
                .configure()
        // The game config is fetched now, so that the first sign-in screen already has it.
        KKThreadProxy.getGameApi(null)

        KKCrashUtils.getInstance().init(getContext())

    }

    /**
     * Runs from XinYuYouApp.onCreate and works on the application from getContext(); AutoSize
     * multi-process support is enabled before checkAndInit, and the configuration is built after
     * both.
     */
    fun initvs(mContext: Context) {

        PreferenceAid.init(getContext()) //初始化SP

        PageListen.get().initialize() //初始化生存监听

        AutoSize.initCompatMultiProcess(getContext())//多进程支持

        AutoSize.checkAndInit(getContext()) //初始化分辨率适配库

        // Sizes are read here once from the helpers below; base-on-width follows
        // gameScreenIsLandscape, so a landscape game scales by width and a portrait one by height.
        AutoSizeConfig.getInstance()
                .setCustomFragment(true) // 支持自定义 Fragment 的适配
                .setAutoAdaptStrategy(DefaultAutoAdaptStrategy()) //使用默认的适配策略
                .setExcludeFontScale(true) //是否排除字体大小
                .setBaseOnWidth(gameScreenIsLandscape()) //宽度适配
                .setScreenHeight(onScreenHeight()) // 屏幕高度
                .setScreenWidth(onScreenWidth())
                .setDesignWidthInDp(onDesignWidth()) // 设计图纸的 宽&高
                .setDesignHeightInDp(onDesignHeight())
                .setOnAdaptListener(object : onAdaptListener {
                    // Before each page is adapted the sizes are read again and restart() applies
                    // them, so a screen whose dimensions changed since startup is measured afresh.
                    override fun onAdaptBefore(target: Any?, activity: Activity?) {
                        AutoSizeConfig.getInstance()
                                .setScreenWidth(onScreenWidth())
                                .setScreenHeight(onScreenHeight())
                                .setDesignWidthInDp(onDesignWidth())
                                .setDesignHeightInDp(onDesignHeight())
                                .setBaseOnWidth(gameScreenIsLandscape()).restart() //宽度适配
                    }

                    override fun onAdaptAfter(target: Any?, activity: Activity?) {

                    }

                    override fun onConfigurationChanged(newConfig: Configuration?) {
                        // isVertical is cleared, then the same reread and restart as onAdaptBefore
                        // applies the new sizes right after a rotation.
                        AutoSizeConfig.getInstance().isVertical = false
                        AutoSizeConfig.getInstance()
                                .setScreenWidth(onScreenWidth())
                                .setScreenHeight(onScreenHeight())
                                .setDesignWidthInDp(onDesignWidth())
                                .setDesignHeightInDp(onDesignHeight())
                                .setBaseOnWidth(gameScreenIsLandscape()).restart() //宽度适配
                    }
                })
                .getUnitsManager()
                .setSupportDP(true)
                .setSupportSP(true)


        LitePal.initialize()
        Utils.getApp()

    }

    @JvmStatic
    fun getConfigurator(): XinYuYouKeel = XinYuYouKeel.getInstance()

    @JvmStatic
    fun getContext(): Application = AppGlobals.getApplication()

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    /**
     * True unless the ScreenDirection metadata is exactly "P"; a missing entry becomes an empty
     * string through orEmpty and so counts as landscape.
     */
    @JvmStatic
    fun gameScreenIsLandscape() = ("P" != MetaDataUtils.getMetaDataInApp("ScreenDirection").orEmpty())

    @JvmStatic
    fun userEvent() = CertifyIntermediate.getInstance()

    @JvmStatic
    fun updateEvent() = VerReqProxy.getInstance()

    @JvmStatic
    fun onPaying() = PaymentProxy.getInstance()

    @JvmStatic
    fun onGameRole() = ActorHolder.getInstance()

    fun floatClick(mActivity: Activity, arg: String) = KXF.getInstance().FloatClick(mActivity, arg)

    @JvmStatic
    fun locale(): Locale {
        return LocalHelper.currentLanguage
    }

    /**
     * In portrait this is the shorter screen side and in landscape the longer: a 1080 by 2340
     * screen gives 1080 in portrait and 2340 in landscape, however the device is held when this
     * runs.
     */
    @JvmStatic
    fun onScreenWidth(): Int {
        val screenHeight = ScreenUtils.getScreenHeight()
        val screenWidth = ScreenUtils.getScreenWidth()
        return if (!gameScreenIsLandscape()) {
            min(screenHeight, screenWidth)
        } else {
            max(screenHeight, screenWidth)
        }

    }

    /**
     * Applies the same rule to the two integer resources, so their order does not matter: if they
     * held 640 and 360, portrait gives 640 and landscape 360.
     */
    fun onDesignHeight(): Int {
        val configHeight = getContext().resources.getInteger(R.integer.yt_auth_screen_height)
        val configWidth = getContext().resources.getInteger(R.integer.yt_auth_screen_width)
        return if (!gameScreenIsLandscape()) {
            max(configHeight, configWidth)
        } else {
            min(configWidth, configHeight)
        }
    }

    /**
     * Counterpart of onDesignHeight: with the same 640 and 360, portrait gives 360 and landscape
     * 640.
     */
    fun onDesignWidth(): Int {
        val configHeight = getContext().resources.getInteger(R.integer.yt_auth_screen_height)
        val configWidth = getContext().resources.getInteger(R.integer.yt_auth_screen_width)
        return if (!gameScreenIsLandscape()) {
            min(configHeight, configWidth)
        } else {
            max(configHeight, configWidth)
        }
    }

    /**
     * The reverse of onScreenWidth, so the pair always describes a screen in the game's
     * orientation.
     */
    @JvmStatic
    fun onScreenHeight(): Int {
        val screenHeight = ScreenUtils.getScreenHeight()
        val screenWidth = ScreenUtils.getScreenWidth()
        return if (!gameScreenIsLandscape()) {
            max(screenHeight, screenWidth)
        } else {
            min(screenHeight, screenWidth)
        }
    }

    /**
     * Coil reaches this through XinYuYouApp's ImageLoaderFactory. The memory cache may use a
     * quarter of available memory. Animated images use ImageDecoderDecoder from API 28 and
     * GifDecoder below it, and video frames decode on every level.
     */
    @JvmStatic
    fun newImageLoader(mApp: Application): ImageLoader {

        return ImageLoader.Builder(mApp)
                .availableMemoryPercentage(0.25)
                .componentRegistry {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        add(ImageDecoderDecoder(mApp, true))
                    } else {
                        add(GifDecoder(true))
                    }

                    add(VideoFrameDecoder(mApp))
                }
                .okHttpClient {
                    val builder = OkHttpClient.Builder()
                    // Lazily create the OkHttpClient that is used for all network requests.
                    // 每个主机的最大请求数与总的最大请求数一致
                    val dispatcher = Dispatcher().apply { maxRequestsPerHost = maxRequests }
                    // Connect, write and read each time out after 30 seconds, and failed
                    // connections are retried.
                    builder.dispatcher(dispatcher).connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true).build()
                }
                .build()

    }

    /**
     * Applies locale() to the JVM default and to the base configuration, then returns a context
     * built from that configuration. If base, its resources or configuration is null, or no
     * context is created, base is returned unchanged.
     */
    fun attachBaseContext(base: Context?): Context? {
        if (base != null) {
            val resource = base.resources
            if (resource != null) {
                val configuration = resource.configuration
                if (configuration != null) {
                    val value = locale()
                    Locale.setDefault(value)
                    configuration.setLocale(value)

                    val localizedContext = base.createConfigurationContext(configuration)
                    if (localizedContext != null) {
                        return localizedContext
                    }
                }
            }
        }
        return base
    }

}
