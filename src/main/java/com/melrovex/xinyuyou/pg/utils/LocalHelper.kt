/*
 * Keeps the app language set to either Traditional Chinese or US English. init runs once and picks
 * the locale from the stored preference, the lang argument or the system language. It applies the
 * choice through AppCompatDelegate.setApplicationLocales. toToggle flips between the two languages
 * and saves the choice under LANGUAGE_KEY in SPUtils. It then either runs a callback or restarts
 * the activity with no animation. currentLanguage falls back to the system language without saving
 * it.
 */
package com.melrovex.xinyuyou.pg.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.SPUtils
import com.melrovex.xinyuyou.pg.xin_context.XinYuYouContext
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 应用语言管理：在繁体中文和英文之间切换
 */
object LocalHelper {
    /**
     * The stored value is a Locale.language code, for example "zh" or "en", and is compared
     * against those codes.
     */
    const val LANGUAGE_KEY = "language"
    /**
     * Set on the first init call, so later calls are ignored even when they pass a different lang.
     */
    private var isInit = false

    private var currentLocale: Locale? = null

    /**
     * If init has not set a locale, this caches the system language, which may be neither
     * supported locale.
     */
    val currentLanguage: Locale
        get() {
            var language = currentLocale
            if (language == null) {
                language = LanguageUtils.getSystemLanguage() ?: englishTag()
                currentLocale = language
            }
            return language
        }

    private const val TAG = "LocalHelper"


    fun init(lang: Locale? = null) {
        if (!isInit) {
            isInit = true
            // This branch returns early, so it skips the fallback to English below. A lang that is
            // neither Chinese nor English is applied as is.
            if (lang != null) {
                // A language chosen with toToggle outlasts restarts; lang is only the default.
                currentLocale = listOf(chinaTag(), englishTag())
                    .find { it.language == SPUtils.getInstance().getString(LANGUAGE_KEY) } ?: lang
                if (currentLocale != null) {
                    // Only the language part is passed: "zh" for TRADITIONAL_CHINESE and "en" for
                    // US, so the country is dropped.
                    val appLocale = LocaleListCompat.forLanguageTags(currentLocale?.language)
                    AppCompatDelegate.setApplicationLocales(appLocale)
                    return
                }
            }

            // With no lang, a stored code chooses the locale. With no stored code, the system
            // language is used.
            currentLocale = if (SPUtils.getInstance().getString(LANGUAGE_KEY) == chinaTag()
                    .language
            ) {
                chinaTag()
            } else if (SPUtils.getInstance().getString(LANGUAGE_KEY) == englishTag().language) {
                englishTag()
            } else {
                LanguageUtils.getSystemLanguage() ?: englishTag()
            }

            Log.d(TAG, "init: language ${currentLocale?.language}")

            // 系统语言不是中文和英文的时候，语言切换为英文
            if (listOf(chinaTag().language, englishTag().language).indexOf(currentLocale?.language ?: "") == -1) {
                currentLocale = englishTag()
            }
            if (currentLocale != null) {
                val appLocale = LocaleListCompat.forLanguageTags(currentLocale?.language)
                AppCompatDelegate.setApplicationLocales(appLocale)
            }
        }
    }

    /**
     * Does nothing when the language already matches. Otherwise it saves, logs and applies the new
     * locale. toEnglish follows the same steps for English.
     */
    private fun toChina() {
        val localLan = chinaTag()
        if (currentLocale?.language == localLan.language) {
            return
        }
        currentLocale = localLan
        SPUtils.getInstance().put(LANGUAGE_KEY, localLan.language)
        Log.d(TAG, "toChina: language ${localLan.language}")
        Log.d(TAG, "toChina: currentLanguage ${currentLocale?.language}")
        val appLocale = LocaleListCompat.forLanguageTags(localLan.language)
        AppCompatDelegate.setApplicationLocales(appLocale)
    }

    private fun toEnglish() {
        val localLan = englishTag()
        if (currentLocale?.language == localLan.language) {
            return
        }
        currentLocale = localLan
        SPUtils.getInstance().put(LANGUAGE_KEY, localLan.language)
        Log.d(TAG, "toEnglish: language ${localLan.language}")
        Log.d(TAG, "toEnglish: currentLanguage ${currentLocale?.language}")
        val appLocale = LocaleListCompat.forLanguageTags(localLan.language)
        AppCompatDelegate.setApplicationLocales(appLocale)
    }

    @JvmStatic
    fun englishTag(): Locale {
        return  Locale.US
    }

    @JvmStatic
    fun chinaTag(): Locale {
        return Locale.TRADITIONAL_CHINESE
    }

    fun toToggle(activity: AppCompatActivity, call: (() -> Unit)? = null) {
        Log.d(TAG, "toToggle: language ${currentLocale?.language}")
        // Anything other than Chinese counts as a switch to English. A null locale gives "", and
        // "fr" is not found, so both go to English.
        val shouldTranslateEnglish =
            (listOf(chinaTag().language, englishTag().language).indexOf(
                currentLocale?.language ?: ""
            ) == -1
                    || currentLocale?.language == chinaTag().language)
        if (shouldTranslateEnglish) {
            toEnglish()
        } else {
            toChina()
        }
        
        // The shared context's configuration is updated in place only when its locale differs from
        // the one just chosen.
        val config =  XinYuYouContext.context.resources.configuration
        if (config?.locale != currentLocale) {
            config.setLocale(currentLocale)
            XinYuYouContext.context.createConfigurationContext(Configuration(config))
        }

        // When a callback is given, the caller handles the refresh and the activity is not
        // restarted.
        if (call != null) {
            call()
        } else {
            // Restarts the activity by finishing it and starting its own intent. Zero-length
            // transitions are set on both sides: overrideActivityTransition on API 34 and up,
            // overridePendingTransition below that.
            val intent = activity.intent
            activity.finish()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(AppCompatActivity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
            } else {
                activity.overridePendingTransition(0, 0)
            }
            activity.startActivity(intent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(AppCompatActivity.OVERRIDE_TRANSITION_OPEN, 0, 0)
            } else {
                activity.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Delegates to ContextCompat.getContextForLanguage, which is meant to give a context whose
     * resources follow the per-app locale set through setApplicationLocales.
     */
    fun languageContext(context: Context): Context {
        return ContextCompat.getContextForLanguage(context)
    }
}
