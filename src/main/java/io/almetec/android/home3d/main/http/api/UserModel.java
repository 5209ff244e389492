/*
 * The user and membership are reached through getData, then getUser or getMembership. Any part
 * missing from the answer stays null, so each level needs a null check.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.Membership;
import io.almetec.android.home3d.main.model.User;

/**
 * The answer of the user GET: {"data":{"user":{..},"membership":{..}}}.
 */
public class UserModel {

    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        User user;
        Membership membership;

        public User getUser() {
            return user;
        }

        public Membership getMembership() {
            return membership;
        }
    }
}
