/*
 * Keeps the signed-in user's access token, id, version and extra info in static fields that are
 * mirrored to LocalStorage, so the session survives a restart. init reloads those four values and
 * stores the context. tokenExpiry is never persisted, so it reads 0 after a restart until
 * saveSession runs again. saveSession and setExtraInfo update both the memory and storage copies,
 * and clearSession wipes both.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.paycologin.helper.StringUtils;
import com.pridalio.android.paycologin.storage.LocalStorage;
import com.pridalio.android.paycologin.storage.StorageEditor;

/**
 * Handles the session states related information.
 *
 */
public class AuthSession {
    static final String TAG = "g";

    /**
     * Singleton implementation.
     */
    private static volatile AuthSession instance = null;

    private static String accessToken = "";
    private static long tokenExpiry = 0;
    private static String id = "";
    private static String version = "";
    private static String extraInfo = "";

    private static Context appContext;

    /**
     * Uses double-checked locking, and the volatile field stops other threads from seeing a
     * half-built instance. The instance holds no state of its own, because every field is static.
     */
    public static AuthSession getInstance() {
        if (instance == null) {
            synchronized (AuthSession.class) {
                if (instance == null) {
                    instance = new AuthSession();
                }
            }
        }
        return instance;
    }

    public final synchronized void init(Context context) {
        appContext = context;
        accessToken = LocalStorage.getInstance().getString("access_token", "");
        id = LocalStorage.getInstance().getString("id", "");
        // When no version is stored, this falls back to the same literal that saveSession writes.
        version = LocalStorage.getInstance().getString("version", "1.3.4");
        extraInfo = LocalStorage.getInstance().getString("extra_info", "");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static long getTokenExpiry() {
        return tokenExpiry;
    }

    /**
     * Only checks that both the token and the id are non-empty. The expiry is not consulted, so an
     * expired token still counts as a valid session.
     */
    protected static boolean isSessionValid() {
        return StringUtils.isNotEmpty(accessToken) && StringUtils.isNotEmpty(id);
    }

    public static void clearSession() {
        accessToken = "";
        tokenExpiry = 0;
        id = "";
        version = "";
        extraInfo = "";

        // wipe the persisted preferences as well as the in-memory copies
        StorageEditor storage = LocalStorage.getInstance();
        // Clears every key in the preferences file, not only the session keys, then empties both
        // caches before setting the cleared flag.
        SharedPreferences.Editor editor = storage.getSharedPreferences().edit();
        editor.clear();
        storage.commit(editor);
        storage.getCache().clear();
        storage.getSessionCache().clear();
        storage.cleared = true;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * The token, the id and a fixed version string are persisted, but tokenExpiry is kept only in
     * memory.
     */
    public static void saveSession(String accessToken, long tokenExpiry, String id) {
        AuthSession.accessToken = accessToken;
        LocalStorage.getInstance().put("access_token", accessToken);
        AuthSession.tokenExpiry = tokenExpiry;
        AuthSession.id = id;
        LocalStorage.getInstance().put("id", id);
        AuthSession.version = "1.3.4";
        LocalStorage.getInstance().put("version", "1.3.4");
    }

    public static void setExtraInfo(String extraInfo) {
        AuthSession.extraInfo = extraInfo;
        LocalStorage.getInstance().put("extra_info", extraInfo);
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static String getId() {
        return id;
    }
}
