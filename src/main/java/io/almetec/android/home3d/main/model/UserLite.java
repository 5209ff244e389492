package io.almetec.android.home3d.main.model;

import java.io.Serializable;

/**
 * The data of a login answer: the signed-in user and the tokens.
 */
public class UserLite implements Serializable {

    User user;
    Token token;

    public User getUser() {
        return user;
    }

    public Token getToken() {
        return token;
    }
}
