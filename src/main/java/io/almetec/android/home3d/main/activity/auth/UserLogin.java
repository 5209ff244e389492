/*
 * Holds the input for one login attempt: either an email and password, or a JSON payload tagged
 * with one of the login-type codes below.
 */
package io.almetec.android.home3d.main.activity.auth;

import org.json.JSONObject;

public class UserLogin {
    /**
     * Login-type codes passed to the JSON constructor and returned by getLoginType.
     */
    public static final int AlmeTec_LOGIN = 0;
    public static final int FB_LOGIN = 1;
    public static final int GG_LOGIN = 2;
    public static final int KT_LOGIN = 3;
    public static final int HANBANG_LOGIN = 4;

    private String email = null;
    private String password = null;
    private JSONObject data = null;
    private int loginType;

    /**
     * The login type is left at its default of 0, which equals AlmeTec_LOGIN.
     */
    public UserLogin(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Leaves email and password null; callers read values through attribute or getData instead.
     */
    public UserLogin(JSONObject data, int loginType) {
        this.loginType = loginType;
        this.data = data;
    }

    /**
     * Returns null when no JSON was given; otherwise optString, which yields an empty string
     * rather than null for a missing key.
     */
    public String attribute(String name) {
        if (this.data == null)
            return null;
        else
            return this.data.optString(name);
    }


    public String getEmail() {
        return this.email;
    }

    public String getPassword() {
        return this.password;
    }

    public JSONObject getData() {
        return this.data;
    }

    public int getLoginType() {
        return this.loginType;
    }
}
