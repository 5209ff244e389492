/*
 * Application singleton that owns the app's two key-value stores and the session kept in them, and
 * routes analytics events. onCreate sets the static instance and builds the stores; every session
 * and preference method reads or writes through them, so none works before onCreate. The user and
 * token are cached in fields after the first store read, and clear drops both the cache and the
 * stored copies. The analytics clients are built lazily on first use, and the private track helper
 * turns alternating key and value arguments into event properties.
 */
package io.almetec.android.home3d.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.gson.GSON;
import io.almetec.android.home3d.main.http.api.LoginService;
import io.almetec.android.home3d.main.model.ShootingPreference;
import io.almetec.android.home3d.main.model.Token;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.util.MyDB;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.hashids.Hashids;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The application: it holds the signed-in user and tokens, the stores, and the analytics
 * helpers the screens call.
 */
public class AlmeTecApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AlmeTecApplication instance;

    private AndroidJsonDB jsonDB;
    private MyDB myDB;
    private MixpanelAPI mixpanel;
    private Tracker tracker;
    private Hashids hashids;
    private User user;
    private Token token;
    private boolean tokenExpired;
    private Activity visibleActivity;
    private long startTime;

    public static AlmeTecApplication getInstance() {
        return instance;
    }

    public static boolean isKorean() {
        return "ko".equals(Locale.getDefault().getLanguage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The debug tree is planted unconditionally, so Timber calls such as the one in track log
        // in every build.
        Timber.plant(new Timber.DebugTree());
        FacebookSdk.sdkInitialize(this);
        jsonDB = new AndroidJsonDB(this);
        myDB = new MyDB(this);
        YouVRSDK.init(this);
    }

    public AndroidJsonDB jsonDB() {
        return jsonDB;
    }

    public MyDB myDB() {
        return myDB;
    }

    public void setVisibleActivity(Activity activity) {
        visibleActivity = activity;
    }

    ////////// Session ////////////

    public User user() {
        // The store is read only while the field is null, so when it holds no user it is read
        // again on each call.
        if (user == null) {
            user = (User) myDB.getObject("USER", User.class);
        }
        return user;
    }

    /**
     * Writes through: the cache and the "USER" entry are set together, so the next user() returns
     * this value without a store read.
     */
    public void user(User user) {
        this.user = user;
        myDB.putObject("USER", user);
    }

    /**
     * The user as saved in the JSON store, or the session's user when the store has none.
     */
    public User getUser_2() {
        // Example: with a session user of id "a" and stored users with ids "b" then "a", the
        // stored "a" is returned. With no session user the first stored user is returned; with no
        // match, the session user.
        List<User> users = jsonDB.list(User.class);
        User current = user();
        for (User saved : users) {
            if (current == null || TextUtils.equals(saved.getId(), current.getId())) {
                return saved;
            }
        }
        return current;
    }

    public Token getToken() {
        // Lazy like user(): the "TOKEN" entry is read only while no Token is cached.
        if (token == null) {
            token = (Token) myDB.getObject("TOKEN", Token.class);
        }
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
        myDB.putObject("TOKEN", token);
    }

    public void setUserToken(String accessToken) {
        myDB.putString("USER_TOKEN", accessToken);
    }

    /**
     * The value sent as the Authorization header of a sign-out.
     */
    public String token() {
        // A non-empty "USER_TOKEN" string wins; when it is null or empty the cached Token's access
        // token is used, and with no Token the null or empty string is returned as is.
        String userToken = myDB.getString("USER_TOKEN");
        if (TextUtils.isEmpty(userToken) && getToken() != null) {
            return getToken().getAccessToken();
        }
        return userToken;
    }

    public void setTokenExpiredStatus(boolean expired) {
        tokenExpired = expired;
    }

    public boolean isTokenExpired() {
        // The manual flag forces expiry; otherwise the stored access token's own expiry claim
        // decides.
        return tokenExpired || (getToken() != null && isTokenExpired(getToken().getAccessToken()));
    }

    /**
     * Reads the expiry ("exp", in seconds) from the token's payload. A token that can't be read
     * has no known expiry and counts as not expired.
     */
    public boolean isTokenExpired(String accessToken) {
        if (accessToken == null) {
            return false;
        }
        // Only the second of the dot-separated parts is read, decoded as URL-safe Base64 without
        // padding.
        String[] parts = accessToken.split("\\.");
        if (parts.length < 2) {
            return false;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            // exp is in seconds and is scaled to milliseconds: exp 1700 becomes 1,700,000 ms, and
            // the token is expired once the clock reaches that. A payload without exp counts as
            // not expired.
            return claims.has("exp") && claims.getLong("exp") * 1000 <= System.currentTimeMillis();
        } catch (IllegalArgumentException | JSONException e) {
            // Bad Base64, JSON that is not an object, and a non-numeric exp all land here.
            return false;
        }
    }

    public void refreshToken() {
        Token current = getToken();
        // With no stored Token there is nothing to refresh and no request is made.
        if (current != null) {
            LoginService.getInstance().refreshToken(current.getAccessToken(), current.getRefreshToken());
        }
    }

    /**
     * Ends the session: the user, the tokens and the saved user are dropped.
     */
    public void clear() {
        user = null;
        token = null;
        tokenExpired = false;
        myDB.remove("USER");
        myDB.remove("TOKEN");
        myDB.remove("USER_TOKEN");
        // Every user in the JSON store is deleted, not only the current one.
        for (User saved : jsonDB.list(User.class)) {
            jsonDB.delete(saved);
        }
    }

    ////////// Network ////////////

    public boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isConnectedBywifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isConnectedByMobileData() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives null, which all three network
        // checks treat as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    ////////// Preferences ////////////

    public boolean firstTimeRun() {
        // Reads the flag and sets it in the same call, so only a call that finds it unset returns
        // true.
        boolean first = !myDB.getBoolean("FIRST_TIME_RUN_DONE");
        myDB.putBoolean("FIRST_TIME_RUN_DONE", true);
        return first;
    }

    public void putShootingPreference(ShootingPreference preference) {
        myDB.putInt("SHOOTING_PREFERENCE", preference.getValue());
    }

    public int getDefaultShootingPreference() {
        int value = myDB.getInt("SHOOTING_PREFERENCE");
        // A stored 0 maps to QUICK's value; any other number is returned as stored.
        return value == 0 ? ShootingPreference.QUICK.getValue() : value;
    }

    public boolean isASCGuideShown() {
        return myDB.getBoolean("ASC_GUIDE_SHOWN");
    }

    public void putASCGuideShown(boolean shown) {
        myDB.putBoolean("ASC_GUIDE_SHOWN", shown);
    }

    public Hashids hashids() {
        if (hashids == null) {
            // The package name is the salt, so ids encoded here decode only with the same salt.
            hashids = new Hashids(getPackageName());
        }
        return hashids;
    }

    ////////// Analytics ////////////

    public synchronized Tracker getDefaultTracker() {
        // synchronized makes concurrent first calls build a single tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    public MixpanelAPI getMixPanelApi() {
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
        }
        return mixpanel;
    }

    public void startTime() {
        // Marks the start that mixPanelSessionDone measures from.
        startTime = System.currentTimeMillis();
    }

    public void mixPanelTrack(String event) {
        getMixPanelApi().track(event);
    }

    public void mixPanelDurationTrack(String event) {
        getMixPanelApi().timeEvent(event);
    }

    public void mixPanelTrack(String event, boolean result, String message) {
        track(event, "result", result, "message", message);
    }

    public void mixPanelNotSignIn(String event, boolean result, String message) {
        track(event, "result", result, "message", message, "signedIn", false);
    }

    public void mixPanelSortingTrack(String sortBy) {
        track("Main@Sort", "sortBy", sortBy);
    }

    public void mixPanelTour(String event, String tourId, String tourName, String status) {
        track(event, "tourId", tourId, "tourName", tourName, "status", status);
    }

    public void mixPanelGuideTrack(String event, int page, String message) {
        track(event, "page", page, "message", message);
    }

    public void mixPanelScene(String event, String sceneName) {
        track(event, "sceneName", sceneName);
    }

    public void mixPanelScene(String event, int sceneIndex, String sceneName) {
        track(event, "sceneIndex", sceneIndex, "sceneName", sceneName);
    }

    public void mixPanelFloor(String event, int floorIndex, String floorName, int sceneCount) {
        track(event, "floorIndex", floorIndex, "floorName", floorName, "sceneCount", sceneCount);
    }

    public void mixPanelSessionDone(String userId) {
        // identify runs before track so the event is sent under this user id. Duration is the
        // milliseconds since startTime(), or 0 when it was never called.
        getMixPanelApi().identify(userId);
        track("Session@Done", "userId", userId, "duration", startTime == 0 ? 0 : System.currentTimeMillis() - startTime);
    }

    private void track(String event, Object... keyValues) {
        JSONObject properties = new JSONObject();
        try {
            // Arguments are read as key, value pairs, and i + 1 < length drops an unpaired last
            // key: five arguments give two properties and the fifth is ignored. Each key is cast
            // to String.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                properties.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSON error the loop stops, and the event is still sent with the properties
            // added so far.
            Timber.e(e);
        }
        getMixPanelApi().track(event, properties);
    }
}
