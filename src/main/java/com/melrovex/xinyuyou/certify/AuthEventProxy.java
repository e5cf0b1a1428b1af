package com.melrovex.xinyuyou.certify;

/**
 * What the sign-in panels ask of the activity that hosts them (AuthActivity). Java so that Kotlin
 * callers can read both isUserIdealAgree and isUserIdealAgree().
 */
public interface AuthEventProxy {

    /** Whether the user has agreed to the terms and the privacy policy. */
    boolean isUserIdealAgree();

    void onUserIdealAgree(boolean mUserIdealAgree);

    /** True when the screen was opened to sign in again (login type "auth_login"). */
    boolean isAuthLogin();

    /** Closes the whole panel stack, i.e. the sign-in screen. */
    void removeAllFromParent();

    /** The login type this sign-in was started with. */
    String getEvent();
}
