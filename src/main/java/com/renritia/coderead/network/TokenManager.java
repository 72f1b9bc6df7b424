/*
 * Keeps the auth token and user id in a private SharedPreferences file behind a lazily created
 * singleton, with the token also cached in memory. init must be called with a Context before any
 * other method has an effect. Until then, reads return null or 0 and writes are silently dropped.
 */
package com.renritia.coderead.network;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenManager {
    private static final String PREF_NAME = "token_prefs";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "user_id";

    private static TokenManager instance;
    private SharedPreferences preferences;
    private String cachedToken;

    private TokenManager() {
    }

    /**
     * Synchronized so that two threads calling it first at the same time cannot create two
     * instances.
     */
    public static synchronized TokenManager getInstance() {
        if (instance == null) instance = new TokenManager();
        return instance;
    }

    public void clearToken() {
        if (preferences != null) {
            preferences.edit().remove(KEY_TOKEN).remove(KEY_USER_ID).apply();
            cachedToken = null;
        }
    }

    public String getToken() {
        // The cache is filled by init and saveToken and cleared by clearToken, so a disk read
        // happens only when no token is cached.
        if (cachedToken != null) return cachedToken;
        if (preferences != null) {
            cachedToken = preferences.getString(KEY_TOKEN, null);
            return cachedToken;
        }
        return null;
    }

    /**
     * Returns 0 both when no id is stored and when init has not run.
     */
    public Long getUserId() {
        return preferences != null ? preferences.getLong(KEY_USER_ID, 0L) : 0L;
    }

    public void init(Context context) {
        // Only the first call has an effect; the application context is used so the singleton
        // holds no reference to an Activity.
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            cachedToken = preferences.getString(KEY_TOKEN, null);
        }
    }

    /**
     * An empty string counts as logged out, the same as null.
     */
    public boolean isLoggedIn() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    public void saveToken(String token) {
        if (preferences != null) {
            // apply writes to disk in the background, but the cache is set at once, so getToken
            // sees the new token immediately.
            preferences.edit().putString(KEY_TOKEN, token).apply();
            cachedToken = token;
        }
    }

    public void saveUserId(Long userId) {
        // userId must not be null, because putLong takes a primitive and unboxing null throws
        // NullPointerException.
        if (preferences != null) preferences.edit().putLong(KEY_USER_ID, userId).apply();
    }
}
