// Stand-in for the Adjust SDK (ad attribution is not rebuilt here): holds the settings it is given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;
    private LogLevel logLevel;
    private boolean costDataInAttribution;
    private OnEventTrackingSucceededListener succeededListener;
    private OnEventTrackingFailedListener failedListener;

    /** What the tracking listeners are told about an event. */
    public static class EventResult {
        public String eventToken;
        public String message;
    }

    public interface OnEventTrackingSucceededListener {
        void onEventTrackingSucceeded(EventResult result);
    }

    public interface OnEventTrackingFailedListener {
        void onEventTrackingFailed(EventResult result);
    }

    /**
     * The context is dropped here, whereas the real AdjustConfig keeps the application context for
     * the SDK to use.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void enableCostDataInAttribution() {
        costDataInAttribution = true;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        succeededListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        failedListener = listener;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isCostDataInAttribution() {
        return costDataInAttribution;
    }

    public OnEventTrackingSucceededListener getSucceededListener() {
        return succeededListener;
    }

    public OnEventTrackingFailedListener getFailedListener() {
        return failedListener;
    }
}
