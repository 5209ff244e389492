package io.almetec.android.home3d.main.model;

import java.io.Serializable;

/**
 * The access and refresh tokens that the API hands out at login and refresh.
 */
public class Token implements Serializable {

    String accessToken;
    String refreshToken;

    public Token() {
    }

    public Token(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
