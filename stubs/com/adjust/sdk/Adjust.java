// Stand-in for the Adjust SDK (ad attribution is not rebuilt here): keeps what it is given in memory,
// so tests can read the tracked events, and sends nothing.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static AdjustConfig config;
    private static boolean enabled;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public interface OnIsEnabledListener {
        void onIsEnabledRead(boolean isEnabled);
    }

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void enable() {
        enabled = true;
    }

    public static void isEnabled(Context context, OnIsEnabledListener listener) {
        listener.onIsEnabledRead(enabled);
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    /** The config given to initSdk, null before. */
    public static AdjustConfig getConfig() {
        return config;
    }

    /** Every tracked event, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }
}
