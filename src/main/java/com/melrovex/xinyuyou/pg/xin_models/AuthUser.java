package com.melrovex.xinyuyou.pg.xin_models;

/**
 * A signed-in account as the backend returns it (Gson field names are the JSON keys).
 * lastLogInTime is set by AuthInfo.saveLogInUser, mLogInType by third-party sign-in. Java so that
 * Kotlin callers can use both isRegister and isRegister().
 */
public class AuthUser {

    private String user;
    private String token;
    private String userid;
    private long lastLogInTime;
    // True when this sign-in created the account.
    private boolean isRegister;
    private String mLogInType;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getLastLogInTime() {
        return lastLogInTime;
    }

    public void setLastLogInTime(long lastLogInTime) {
        this.lastLogInTime = lastLogInTime;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public String getMLogInType() {
        return mLogInType;
    }

    public void setMLogInType(String mLogInType) {
        this.mLogInType = mLogInType;
    }
}
