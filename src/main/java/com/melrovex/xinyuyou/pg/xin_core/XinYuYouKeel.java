package com.melrovex.xinyuyou.pg.xin_core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.MetaDataUtils;
import com.melrovex.xinyuyou.pg.utils.JueParamDecrypt;
import com.melrovex.xinyuyou.pg.xin_models.GameConfigBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * The SDK's configurator: what XinYuYou.init sets for the HTTP client (interceptors, loading
 * layout, waiting message, parameter encryption), the game's settings from the manifest
 * meta-data, and what KKThreadProxy.getGameApi fetches from the backend. Java so that Kotlin
 * callers can use both instance and getInstance(), gameBackground and getGameBackground().
 */
public final class XinYuYouKeel {

    public static final XinYuYouKeel instance = new XinYuYouKeel();

    public static XinYuYouKeel getInstance() {
        return instance;
    }

    private final List<Interceptor> mInterceptors = new ArrayList<>();
    private int mLoadingLayoutId;
    private int mRequestWaitingMsgId;
    @Nullable
    private JueParamDecrypt mGameParamDecrypt;

    // Manifest settings, read by configure().
    @NonNull
    private String mServerUrl = "";
    @NonNull
    private String mGameId = "";
    @NonNull
    private String mGameKey = "";

    // Fetched from the backend by KKThreadProxy.getGameApi.
    @Nullable
    private volatile String mGameApiUrl;
    @Nullable
    private volatile GameConfigBean mGameBackground;
    @Nullable
    private volatile Map<String, String> mGameReadSatu;

    // Set once a login has been reported to the game; HttpsInter clears it when the token expires.
    private volatile boolean mReFreshTokenOver;

    private XinYuYouKeel() {
    }

    public XinYuYouKeel withInterceptors(Interceptor... interceptors) {
        mInterceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    @NonNull
    public List<Interceptor> getInterceptors() {
        return Collections.unmodifiableList(mInterceptors);
    }

    public XinYuYouKeel withLoadingLayoutId(int layoutId) {
        mLoadingLayoutId = layoutId;
        return this;
    }

    public int getLoadingLayoutId() {
        return mLoadingLayoutId;
    }

    public XinYuYouKeel withRequestWaitingMsgId(int msgId) {
        mRequestWaitingMsgId = msgId;
        return this;
    }

    public int getRequestWaitingMsgId() {
        return mRequestWaitingMsgId;
    }

    public XinYuYouKeel setGameParamDecrypt(@Nullable JueParamDecrypt decrypt) {
        mGameParamDecrypt = decrypt;
        return this;
    }

    @Nullable
    public JueParamDecrypt getGameParamDecrypt() {
        return mGameParamDecrypt;
    }

    /**
     * Ends the chain: reads the game's settings from the manifest meta-data.
     */
    public void configure() {
        mServerUrl = MetaDataUtils.getMetaDataInApp("XINYUYOU_SERVER");
        mGameId = MetaDataUtils.getMetaDataInApp("XINYUYOU_GAME_ID");
        mGameKey = MetaDataUtils.getMetaDataInApp("XINYUYOU_GAME_KEY");
    }

    /**
     * The SDK backend's base address, e.g. http://host:port (no trailing slash).
     */
    @NonNull
    public String getServerUrl() {
        return mServerUrl;
    }

    @NonNull
    public String getGameId() {
        return mGameId;
    }

    @NonNull
    public String getGameKey() {
        return mGameKey;
    }

    /**
     * Null until KKThreadProxy.getGameApi has fetched it.
     */
    @Nullable
    public String getGameApiUrl() {
        return mGameApiUrl;
    }

    public void setGameApiUrl(@Nullable String url) {
        mGameApiUrl = url;
    }

    @Nullable
    public GameConfigBean getGameBackground() {
        return mGameBackground;
    }

    public void setGameBackground(@Nullable GameConfigBean config) {
        mGameBackground = config;
    }

    /**
     * Unread counts by page id ("1" -> "0" means nothing new on page 1).
     */
    @Nullable
    public Map<String, String> getGameReadSatu() {
        return mGameReadSatu;
    }

    public void setGameReadSatu(@Nullable Map<String, String> readSatu) {
        mGameReadSatu = readSatu;
    }

    public XinYuYouKeel withReFreshTokenOver(boolean reFreshTokenOver) {
        mReFreshTokenOver = reFreshTokenOver;
        return this;
    }

    public boolean isReFreshTokenOver() {
        return mReFreshTokenOver;
    }
}
